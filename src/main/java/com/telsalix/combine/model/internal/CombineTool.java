/*
 * Copies a platform-specific executable out of the classpath into the temp directory, then runs it
 * as an external process for compare, merge and version queries. initialize must succeed before
 * any run, because execute takes the stored path as the program to launch; V1Combine ensures this
 * by checking isInitialized first. Compare and merge create fresh output files under
 * compare_output, pass their paths to the tool, and leave loadCombineResult to read them back.
 * Compare turns a non-zero exit into CombineException, while merge returns the exit code and
 * console text for the caller to inspect.
 */
package com.telsalix.combine.model.internal;

import com.telsalix.combine.model.CommandLineMergeResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.codehaus.plexus.util.FileUtils;
import org.codehaus.plexus.util.cli.CommandLineException;
import org.codehaus.plexus.util.cli.CommandLineUtils;
import org.codehaus.plexus.util.cli.Commandline;
import org.codehaus.plexus.util.cli.shell.Shell;
import org.codehaus.plexus.util.io.RawInputStreamFacade;

public class CombineTool
{
   private static final Logger logger = Logger.getLogger(CombineTool.class);
   /**
    * Null means not installed; only initialize sets it, and a failed installation leaves it
    * unchanged.
    */
   private String pathToExecutable = null;

   public void initialize() throws IOException
   {
      pathToExecutable = installCombineTool();
   }

   public boolean isInitialized() throws IOException
   {
      return pathToExecutable != null;
   }

   public final String getPathToExecutable()
   {
      return pathToExecutable;
   }

   public File compare(File baseFile, File newFile, String protocolVersion) throws CommandLineException, IOException,
      CombineException
   {

      // put the file in a tmp location
      File tmpDir = new File(System.getProperty("java.io.tmpdir"), "compare_output");
      tmpDir.mkdirs();

      // The name always ends in .docx here, whatever the protocol.
      File outputFile = File.createTempFile("frodo_output", ".docx", tmpDir);
      outputFile.deleteOnExit();
      logger.debug("running compare with executable " + this.pathToExecutable);

      int compareExitVal = compare(this.pathToExecutable, protocolVersion, baseFile.getAbsolutePath(),
         newFile.getAbsolutePath(), outputFile.getAbsolutePath());
      // Only exit code 0 counts as success; any other value discards the output file path and
      // throws.
      if (compareExitVal != 0)
         throw new CombineException("compare tool failed");

      return outputFile;
   }

   /**
    * 
    * @param baseFile
    * 
    * @param leftFile
    * 
    * @param rightFile
    * 
    * @param protocolVersion
    * 
    * @param wordByWord
    * 
    * @param addDirtyFlag
    * 
    * @param autoAcceptTrackChanges
    * 
    * @param trackChanges
    * 
    * @param conflictComments
    * 
    * @param revisions
    * 
    * @throws CommandLineException
    * 
    * @throws IOException
    * 
    * @throws CombineException
    * 
    */

   public CommandLineMergeResult merge(File baseFile, File leftFile, File rightFile, String protocolVersion,
         String wordByWord, String trackChanges, String conflictComments, String autoAcceptTrackChanges,
         String addDirtyFlag, String[] revisions) throws CommandLineException, IOException,
         CombineException
   {

      // put the file in a tmp location
      File tmpDir = new File(System.getProperty("java.io.tmpdir"), "compare_output");
      tmpDir.mkdirs();

      // "pptx-commons-1.0" gives .pptx; any protocol without "pptx", even an unrecognised one,
      // gives .docx.
      String ext = (protocolVersion.contains("pptx") ? ".pptx" : ".docx");
      File outputFile = File.createTempFile("frodo_output", ext, tmpDir);

      outputFile.deleteOnExit();
      logger.debug("running merge with executable " + this.pathToExecutable);

      // The exit value is not checked, so a failed merge still returns a result that points at the
      // output file.
      PrivateMergeResult mergeResult = merge(this.pathToExecutable, protocolVersion, wordByWord, trackChanges,
         conflictComments, autoAcceptTrackChanges, addDirtyFlag, revisions,
         baseFile.getAbsolutePath(), leftFile.getAbsolutePath(), rightFile.getAbsolutePath(),
         outputFile.getAbsolutePath());

      int mergeExitVal = mergeResult.getRetVal();

      return new CommandLineMergeResultImpl(mergeExitVal, mergeResult.getOutput(), outputFile);

   }

   /**
    * available() sizes the buffer to the bytes still unread in the local file: a 2048-byte file
    * gives a 2048-byte array, and an empty file gives an empty one.
    */
   public byte[] loadCombineResult(File outputFile) throws IOException
   {

      FileInputStream inputFileStream = new FileInputStream(outputFile);
      int bufferSize = inputFileStream.available();
      byte[] buff = new byte[bufferSize];
      inputFileStream.read(buff);
      inputFileStream.close();
      return buff;
   }

   /*
    * 
    * @param executableName
    * 
    * @param protocolVersion
    * 
    * @param baseFilename
    * 
    * @param newFilepath
    * 
    * @param outputFileName
    * 
    * @return
    * 
    * @throws CommandLineException
    * 
    */

   private int compare(String executableName, String protocolVersion, String baseFilename, String newFilepath,
         String outputFileName) throws CommandLineException
   {

      // Each input path follows its flag: the base file after -1, the new file after -2 and the
      // output path after -r.
      String[] arguments = { "-c", "-1", baseFilename, "-2", newFilepath, "-r", outputFileName };
      // The process gets 30 seconds.
      CommandLineOutput output = execute(arguments, 30); // TODO: change timeout
      // value

      int ret = output.getErrCode();

      return ret;

   }
   

   /**
    * TODO: put doc revisions into docx file
    * 
    * @param executableName
    * @param protocolVersion
    * @param baseFilename
    * @param leftFilepath
    * @param rightFilepath
    * @param outputFileName
    * @return
    * @throws CommandLineException
    * 
    */
   private PrivateMergeResult merge(String executableName, String protocolVersion, String wordByWord, String trackChanges, String conflictComments,
	         String autoAcceptTrackChanges, String addDirtyFlag, String[] revisions, String baseFilename, String leftFilepath,
         String rightFilepath, String outputFileName) throws CommandLineException
   {

      // Adds the base, left, right and output paths after their flags, in that order, ahead of any
      // options.
      ArrayList<String> argumentList = new ArrayList<String>();
      argumentList.add("-m");
      argumentList.add("-b");
      argumentList.add(baseFilename);
      argumentList.add("-1");
      argumentList.add(leftFilepath);
      argumentList.add("-2");
      argumentList.add(rightFilepath);
      argumentList.add("-r");
      argumentList.add(outputFileName);
      
      // revisions must hold at least three entries, or this throws ArrayIndexOutOfBoundsException,
      // and a null array throws NullPointerException. Null or empty entries are skipped: {"r1",
      // "", null} adds only the base revision option.
      if( (revisions[0] != null) && (!revisions[0].isEmpty()) ) {
    	  
    	  // The double quotes are part of the argument string itself.
    	  argumentList.add("--base_document_revision=\"" + revisions[0] + "\"");
      }
      
      if( (revisions[1] != null) && (!revisions[1].isEmpty()) ) {
    	  
       	  argumentList.add("--leg1_document_revision=\"" + revisions[1] + "\"");
      }
      
      if( (revisions[2] != null) && (!revisions[2].isEmpty()) ) {
    	  
    	  argumentList.add("--leg2_document_revision=\"" + revisions[2] + "\"");
      }

      // Any protocol containing "pptx" becomes the fixed pptx-commons-1.0 and every other one
      // becomes docx-commons-1.0, so the caller's exact version string never reaches the tool.
      if (protocolVersion.contains("pptx"))
      {
         argumentList.add("--protocol=pptx-commons-1.0");
         
         // The flags are matched with contains, so "on" or any value containing it turns the
         // option on; a null value throws NullPointerException.
         if( conflictComments.contains("on") ) {
             argumentList.add("--pptx.merge.addConflictComments=1");       
         }
      }
      else
      {
         argumentList.add("--protocol=docx-commons-1.0");
         
         // The value is forwarded as given unless it contains "__default__": "1" produces
         // --docx.merge.wordByWord=1.
         if( ! wordByWord.contains("__default__") ) {
            argumentList.add("--docx.merge.wordByWord=" + wordByWord);       
        }
         
         if( trackChanges.contains("on") ) {           
             argumentList.add("--docx.merge.trackChanges=1");
         }
         
         if( autoAcceptTrackChanges.contains("on") ) {
            argumentList.add("--docx.merge.autoAcceptTrackChanges=1");   
         }
         
         if( addDirtyFlag.contains("on") ) {     
            argumentList.add("--docx.merge.addFieldDirtyFlag=1");
         }
      }

      
      
      
      // Converts to an array because execute takes String[].
      String arguments[] = new String[argumentList.size()];
      argumentList.toArray(arguments);

      CommandLineOutput output = execute(arguments, 30); // TODO: change timeout
      // value

      return new PrivateMergeResult(output.getErrCode(), output.getOutput());
   }

   /**
    * Allows only 2 seconds; a non-zero exit becomes CommandLineException, and on success the
    * combined console text is returned as the version.
    */
   public String version() throws CommandLineException
   {
      CommandLineOutput out = execute(new String[] { "-V" }, 2);
      if (out.getErrCode() != 0)
         throw new CommandLineException("Version command failed " + out.getErrCode());
      return out.getOutput();
   }

   /*
    * 
    * @param arguments
    * 
    * @param timeoutVal - seconds
    * 
    * @return
    * 
    * @throws CommandLineException
    * 
    */

   private CommandLineOutput execute(String[] arguments, int timeoutVal) throws CommandLineException
   {

      // Turns off quoting of the executable and arguments, so each string is passed exactly as the
      // callers built it.
      Shell shell = new Shell();
      shell.setQuotedArgumentsEnabled(false);
      shell.setQuotedExecutableEnabled(false);
      Commandline cl = new Commandline(shell);

      cl.setExecutable(pathToExecutable);
      // Sets LC_ALL to C in the child process's environment.
      cl.addEnvironment("LC_ALL", "C");
      cl.addArguments(arguments);

      logCommandLine(cl);

      // The same consumer receives both stdout and stderr, so the returned output mixes the two
      // streams.
      CommandLineUtils.StringStreamConsumer out = new CommandLineUtils.StringStreamConsumer();
      int errCode = CommandLineUtils.executeCommandLine(cl, out, out, timeoutVal);

      logger.debug("retCode: " + errCode + " command line output: " + out.getOutput().toString());

      return new CommandLineOutput(errCode, out.getOutput());

   }

   /**
    * Joins every part of the full command line with a space after each one, for the debug log.
    */
   private void logCommandLine(Commandline cl)
   {
      StringBuffer sb = new StringBuffer();
      sb.append("cl: ");
      for (String str : cl.getCommandline())
      {
         sb.append(str);
         sb.append(" ");
      }
      logger.debug(sb);
   }

   /**
    * Exit code and combined stdout and stderr text from one process run.
    */
   private class CommandLineOutput
   {
      private int errCode;
      private String output;

      CommandLineOutput(int errCode, String output)
      {
         this.errCode = errCode;
         this.output = output;
      }

      public int getErrCode()
      {
         return errCode;
      }

      public String getOutput()
      {
         return output;
      }

   }

   /**
    * Substring tests on the lower-cased os.name value: "windows 10" matches "win", "mac os x"
    * matches "mac" and "linux" matches "nux"; callers test Windows first.
    */
   private boolean isWindows(String lowerCaseOs)
   {
      return (lowerCaseOs.indexOf("win") >= 0);

   }

   private boolean isMac(String lowerCaseOs)
   {
      return (lowerCaseOs.indexOf("mac") >= 0);
   }

   private boolean isUnix(String lowerCaseOs)
   {
      return (lowerCaseOs.indexOf("nix") >= 0 || lowerCaseOs.indexOf("nux") >= 0);

   }

   /**
    * Synchronized on this instance, so two installs through the same tool never copy at the same
    * time. If os.name matches none of the three platforms, the path stays at the bare directory
    * prefix.
    */
   private synchronized String installCombineTool() throws IOException
   {

      String path = "/com/telsalix/compare/model/internal/";
      final String localOsStr = System.getProperty("os.name").toLowerCase();
      if (isWindows(localOsStr))
      {
         path += "bin/ntx64/combine-files.exe";
      }
      else if (isMac(localOsStr))
      {
         path += "bin/macosx106x86_64/combine-files";
      }
      else if (isUnix(localOsStr))
      {
         path += "bin/linux26x86_64/combine-files";
      }

      // Resolved against the classpath; a resource that is not found ends in IOException.
      URL url = CombineTool.class.getResource(path);

      if (url == null)
      {
         logger.debug("can't find path");
         throw new IOException("Can't find " + path);
      }

      URLConnection connection = url.openConnection();

      if (connection == null)
      {
         logger.debug("url connection failed");
         throw new IOException("Can't find " + path);
      }

      final String fileSeparator = System.getProperty("file.separator");
      // The cached file name includes the resource's last-modified time, so a changed binary lands
      // in a new file; if no time is known, getLastModified returns 0 and the name becomes
      // combine-files-0.
      String tempPath = System.getProperty("java.io.tmpdir") + fileSeparator + "combine-files-"
         + connection.getLastModified();

      if (isWindows(localOsStr))
      {
         tempPath += ".exe";
      }
      File compareToolFile = new File(tempPath);

      // An existing file is reused without checking its content or permissions.
      if (compareToolFile.exists())
      {

         return tempPath;
      }

      // Copies the resource stream into the temp file.
      FileUtils.copyStreamToFile(new RawInputStreamFacade(connection.getInputStream()), compareToolFile);

      if (!compareToolFile.exists())
         throw new IOException("Can't save compare tool to " + compareToolFile.toString());

      // Only Unix and Mac set the execute bit, and the result of setExecutable is not checked.
      if (isUnix(localOsStr) || isMac(localOsStr))
      {
         compareToolFile.setExecutable(true);
      }
      logger.info("compare tool executable " + path + " successfully installed at "
         + compareToolFile.getAbsolutePath());
      return tempPath;
   }

   /**
    * Carries the exit value and output from the private merge back to the public merge, which adds
    * the output file and repackages them.
    */
   static class PrivateMergeResult
   {
      private int retVal;
      private String output;

      public PrivateMergeResult(int retVal, String output)
      {
         this.retVal = retVal;
         this.output = output;
      }

      public int getRetVal()
      {
         return retVal;
      }

      public String getOutput()
      {
         return output;
      }
   }
}
