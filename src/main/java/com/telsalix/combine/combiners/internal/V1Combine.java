/*
 * Runs the external combine tool for uploaded documents. It writes each upload to a temp file,
 * installs the tool on first use, and runs compare on the first two files or merge on the first
 * three. It then reads the tool's output file back into memory and records millisecond timings in
 * the caller's statsMap. The List-of-File overloads can be called directly with files already on
 * disk; the upload overloads call them after writing the files. One CombineTool per instance holds
 * the installed executable path, which every run shares.
 */
package com.telsalix.combine.combiners.internal;

import com.telsalix.combine.combiners.VersionedCombine;
import com.telsalix.combine.combiners.VersionedCompareResponse;
import com.telsalix.combine.combiners.VersionedMergeResponse;
import com.telsalix.combine.model.CommandLineMergeResult;
import com.telsalix.combine.model.UploadFiles;
import com.telsalix.combine.model.internal.CombineException;
import com.telsalix.combine.model.internal.CombineTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.codehaus.plexus.util.cli.CommandLineException;
import org.springframework.web.multipart.MultipartFile;

public class V1Combine implements VersionedCombine
{

   // Instance Variables
   private Logger logger = Logger.getLogger(V1Combine.class);
   /**
    * Stays uninitialized until the first compare, merge or version call, so getToolPath returns
    * null before then.
    */
   private CombineTool combineTool = new CombineTool();

   public V1Combine()
   {

   }

   public String getToolPath() {
      return combineTool.getPathToExecutable();
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * com.telsalix.combine.combiners.VersionedCombine#compare(com.telsalix.combine
    * .model.UploadFiles, java.lang.String, java.util.Map)
    */
   @Override
   public VersionedCompareResponse compare(UploadFiles filePackage, String protocolVersion,
         Map<String, String> statsMap) throws IllegalStateException, IOException, CommandLineException,
         CombineException
   {
      // Taken before the uploads are written, so the prepare-files timing includes the disk
      // writes.
      long lStartTime = new Date().getTime();

      // With a non-empty upload list, a protocolVersion starting with neither docx- nor pptx-
      // throws IllegalArgumentException here, before the tool is installed.
      List<File> diskFiles = writeFilesToFileSystem(filePackage, protocolVersion);
      return compare(diskFiles, protocolVersion, statsMap, lStartTime);

   }

   @Override
   public VersionedMergeResponse merge(UploadFiles filePackage, String protocolVersion, String wordByWord,
         String trackChanges, String conflictComments, String autoAcceptTrackChanges, String addDirtyFlag,
         String[] revisions, Map<String, String> statsMap) throws IllegalStateException, IOException,
         CommandLineException, CombineException
   {
      long lStartTime = new Date().getTime();

      List<File> diskFiles = writeFilesToFileSystem(filePackage, protocolVersion);
      return merge(diskFiles, protocolVersion, wordByWord, trackChanges, conflictComments, autoAcceptTrackChanges,
            addDirtyFlag, revisions, statsMap, lStartTime);
   }

   /**
    * Uses the files by position: 0 is the base, 1 the left and 2 the right; fewer than three
    * entries throws IndexOutOfBoundsException at the get calls. Passing lStartTime lets the caller
    * count its own file preparation in the totals.
    */
   public VersionedMergeResponse merge(List<File> diskFiles, String protocolVersion, String wordByWord,
         String trackChanges, String conflictComments, String autoAcceptTrackChanges, String addDirtyFlag,
         String[] revisions, Map<String, String> statsMap, long lStartTime) throws IllegalStateException, IOException,
         CommandLineException, CombineException
   {

      // The first call copies the bundled executable out; later calls reuse the stored path.
      ensureToolIsInstalled();

      for (File file : diskFiles)
      {
         logger.debug("disk file =" + file.getAbsolutePath());
      }

      // run the file through the document machine
      long lStartCompareTime = new Date().getTime();
      // A non-zero tool exit does not throw here; it travels on into the response through
      // getStatusCode, and the tool's console text travels with it.
      CommandLineMergeResult mergeResponse = combineTool.merge(diskFiles.get(0), diskFiles.get(1), diskFiles.get(2),
            protocolVersion, wordByWord, trackChanges, conflictComments, autoAcceptTrackChanges, addDirtyFlag,
            revisions);
      File outputFile = mergeResponse.getMergeFile();
      logger.debug("returned from compare tool");

      // load result from disk
      long lStartLoadResult = new Date().getTime();
      // The output file already exists because createTempFile made it, so this read happens even
      // when the tool failed and may return an empty array.
      byte[] outputFileData = combineTool.loadCombineResult(outputFile);

      long lEndTime = new Date().getTime();
      logger.debug("load the compare tool result");

      // Durations are in milliseconds: for a start at 1000, a compare start at 1040, a load start
      // at 1900 and an end at 1910, this records total 910, prepare 40, compare 860 and load 10.
      // Existing entries under these keys are overwritten.
      statsMap.put("X-Frodo-Total-MS", String.valueOf(lEndTime - lStartTime));
      statsMap.put("X-Frodo-Time-Prepare-Files", String.valueOf(lStartCompareTime - lStartTime));
      statsMap.put("X-Frodo-Time-Compare-Files", String.valueOf(lStartLoadResult - lStartCompareTime));
      statsMap.put("X-Frodo-Time-Load-Results-MS", String.valueOf(lEndTime - lStartLoadResult));

      return new V1MergeResponse(mergeResponse.getStatusCode(), mergeResponse.getToolOutput(), outputFileData);
   }

   /**
    * Reads only entries 0 (base) and 1 (new); any further files are ignored. Unlike merge, a
    * non-zero tool exit comes out of CombineTool.compare as a CombineException, so no response is
    * built.
    */
   public VersionedCompareResponse compare(List<File> diskFiles, String protocolVersion,
         Map<String, String> statsMap, long lStartTime) throws IllegalStateException, IOException,
         CommandLineException, CombineException
   {

      ensureToolIsInstalled();

      for (File file : diskFiles)
      {
         logger.debug("disk file =" + file.getAbsolutePath());
      }

      // run the file through the document machine
      long lStartCompareTime = new Date().getTime();
      File outputFile = combineTool.compare(diskFiles.get(0), diskFiles.get(1), protocolVersion);
      logger.debug("returned from compare tool");

      // load result from disk
      long lStartLoadResult = new Date().getTime();
      byte[] result = combineTool.loadCombineResult(outputFile);

      long lEndTime = new Date().getTime();
      logger.debug("load the compare tool result");

      statsMap.put("X-Frodo-Total-MS", String.valueOf(lEndTime - lStartTime));
      statsMap.put("X-Frodo-Time-Prepare-Files", String.valueOf(lStartCompareTime - lStartTime));
      statsMap.put("X-Frodo-Time-Compare-Files", String.valueOf(lStartLoadResult - lStartCompareTime));
      statsMap.put("X-Frodo-Time-Load-Results-MS", String.valueOf(lEndTime - lStartLoadResult));

      // The bytes are wrapped undecoded; the response decodes them only when serialize is called.
      return new V1CompareResponse(result);
   }

   /**
    * Installation is attempted only while no path is stored; if it throws, the path stays null and
    * the next call tries again.
    */
   private void ensureToolIsInstalled() throws IOException
   {
      if (!combineTool.isInitialized())
      {
         combineTool.initialize();
      }
   }

   /**
    * writes the uploaded files to a temp directory and returns them
    * 
    * @param uploadFiles
    * 
    * @param protocolVersion
    * 
    * @throws IllegalStateException
    * 
    * @throws IOException
    */
   private List<File> writeFilesToFileSystem(UploadFiles uploadFiles, String protocolVersion)
         throws IllegalStateException, IOException
   {

      List<MultipartFile> uploadedFiles = uploadFiles.getFiles();
      List<File> filesOnDisk = new ArrayList<File>(uploadedFiles.size());

      // ensure we have a place to put stuff
      File tmpDir = new File(System.getProperty("java.io.tmpdir"), "combine_input");
      // The mkdirs result is ignored; if the directory cannot be created, the createTempFile call
      // below fails with IOException.
      tmpDir.mkdirs();

      for (MultipartFile multipartFile : uploadedFiles)
      {

         String ext = "";

         // The extension depends only on the protocol prefix, so every file in one request gets
         // the same one: "docx-commons-1.0" gives .docx.
         if (protocolVersion.startsWith("docx-")) {
            ext =".docx";
         } else if (protocolVersion.startsWith("pptx-")) {
            ext = ".pptx";
         } else {
            throw new IllegalArgumentException("protocolVersion: "+protocolVersion);
         }
         
         // Each upload gets a unique name beginning frodo_, so concurrent requests writing to the
         // same directory do not collide.
         File tempPath = File.createTempFile("frodo_", ext, tmpDir);

         // The files stay on disk until the JVM exits; nothing in this class deletes them sooner.
         tempPath.deleteOnExit();
         logger.debug("writing file " + tempPath.getAbsolutePath());

         multipartFile.transferTo(tempPath);
         // The list keeps upload order, and the compare and merge overloads assign the base, left
         // and right roles by that order.
         filesOnDisk.add(tempPath);
      }

      return filesOnDisk;
   }

   @Override
   public String version() throws IOException, CommandLineException
   {
      // Installs the tool here too, so a version query works before any compare or merge has run.
      ensureToolIsInstalled();
      return combineTool.version();
   }
}
