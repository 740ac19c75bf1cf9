/*
 * Creates an empty Git repository by building a JGit repository for "<home>/.git" and calling
 * create(). Any failure is printed and the program exits with code 2.
 */
package COM.elrolix.installer;

import java.io.File;
import java.util.Map;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;

/**
 * LocalGitRepositoryInstaller is utility that creates a repository with a ".git" folder under the specified directory.
 */
public class LocalGitRepositoryInstaller implements IUtilityInstallConstants
{
	public static void main(String[] args)
	{
		Map<String, String> cmdLineArgs = BaseAdder.parseArgs(args);
		// This checks only that some option was parsed, not that -repository_home is among them.
		if (cmdLineArgs.size() < 1)
		{
			System.out.println("Usage: LocalGitRepositoryInstaller -repository_home <repository home>");
			System.exit(kExitInvalidUsage);
		}		
		
		try
		{
			String repositoryHome = cmdLineArgs.get(kArgRepositoryHome);
			// The path is built by joining the home directory and ".git" with the platform
			// separator, giving "/srv/repo/.git" for a home of "/srv/repo".
			FileRepositoryBuilder builder = new FileRepositoryBuilder().setGitDir(new File(repositoryHome + File.separator + ".git"));
			Repository gitRepository = builder.build();
			// If a repository already exists at that path, create() throws, and the catch block
			// reports it and exits with code 2.
			gitRepository.create();
		}
		catch (Exception e)
		{
			System.err.println("Failed to create local Git repository.");
			System.err.println("Error: " + e.getLocalizedMessage());
			System.exit(kExitServerGeneralErr);
		}
	}
}
