/*
 * Filename filter that matches names against a pattern with an optional leading or trailing '*';
 * it looks only at the name and never at the directory.
 */
package COM.elrolix.installer;

import java.io.File;
import java.io.FilenameFilter;

final class FileExtensionFilter implements FilenameFilter
{
	String ext_;
	
	public FileExtensionFilter(String ext)
	{
		ext_ = ext;
	}

	@Override
	public boolean accept(File dir, String name)
	{		
		// For highly selective extension. No directory parsing
		boolean ret = false;

		// A pattern that both starts and ends with '*', such as "*" or "*x*", accepts every name.
		if (ext_.startsWith("*") && ext_.endsWith("*"))
		{
			ret = true;
		}
		else if (ext_.startsWith("*"))
		{
			// "*.xml" keeps ".xml" and matches by suffix, while "abc*" keeps "abc" and matches by
			// prefix; a pattern with no '*' is treated as a suffix.
			String extOnly = ext_.substring(ext_.lastIndexOf("*") + 1);
			ret = name.endsWith(extOnly);
		}
		else if (ext_.endsWith("*"))
		{
			String extOnly = ext_.substring(0, ext_.indexOf("*"));
			ret = name.startsWith(extOnly);
		} else {
			ret = name.endsWith(ext_);
		}

		return ret;
	}
}
