/*
 * Validates data files and drives a run of an external randomization tool. check_data_file parses
 * a file's header labels and checks that every row has the same number of columns. randomize
 * intersects the labels of all loaded files into the shared DataInfo and opens a settings dialog
 * with this instance. execute copies the files into a scratch folder, writes rconfig.txt from
 * DataInfo and runs bin/RandomizerEx.exe, relaying its output to the message pane.
 */
package com.renritor.randomizer.data;

import com.renritor.randomizer.gui.ConstraintDialog;
import com.renritor.randomizer.gui.MainFrame;
import com.renritor.randomizer.util.QuotesAwareStringTokenizer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

public class Randomize {

    private DataInfo data_info;
    public Randomize() {
        data_info = new DataInfo();
    }
    /**
     * Expects a fresh FileDataInfo with line_number 0. It returns the label count, 0 for an empty
     * file, or -1 after printing an error. On return, line_number holds the number of data rows,
     * excluding the label line.
     */
    public int check_data_file(FileDataInfo fileDataInfo) {
        String single_line = null;
        QuotesAwareStringTokenizer st;
        String token = null;
        File data_file = new File(fileDataInfo.data_file_path);
        if (!data_file.exists()) {
            (MainFrame.getApplication()).printMessage(new StringBuffer().append("ERROR>> Cannot Open Data File: ").append(fileDataInfo.data_file_path).toString());
            return -1;
        }
        try (FileInputStream fis = new FileInputStream(data_file)) {
            BufferedReader data_input = new BufferedReader(new InputStreamReader(fis));
            while ((single_line = data_input.readLine()) != null) {
                single_line = single_line.replace('\n', ' ').trim();
                // Blank lines are skipped before counting, so they never count as rows and never
                // cause a column mismatch.
                if (single_line.length() <= 0) {
                    continue;
                }
                int count = 0;
                st = new QuotesAwareStringTokenizer(single_line);
                while (st.hasMoreTokens()) {
                    token = st.nextToken().trim();
                    // A leading $ is stripped from every token, in labels and data alike, so
                    // "$age" is stored as "age".
                    if (token.startsWith("$")) {
                        token = token.substring(1);
                    }
                    // Only the first non-blank line adds labels. Every later line is just counted
                    // against them.
                    if (fileDataInfo.line_number == 0) {
                        fileDataInfo.variable_Label.add(token);
                    }
                    count++;
                }
                // Reports the row's zero-based data position: the first row after the labels
                // prints 0.
                if (fileDataInfo.line_number != 0 && count != fileDataInfo.getVariablesCount()) {
                    (MainFrame.getApplication()).printMessage(new StringBuffer().append("ERROR>> Mismatch in the number of column between the label line and line ").append(fileDataInfo.line_number - 1).toString());
                    return -1;
                }
                fileDataInfo.line_number++;
            }
            // Drops the label line from the count, so a header plus three rows leaves line_number
            // at 3.
            if (fileDataInfo.line_number != 0) {
                fileDataInfo.line_number--;
            }
        } catch (Exception ex) {
            (MainFrame.getApplication()).printMessage(new StringBuffer().append("ERROR>> Cannot Open Data File: ").append(fileDataInfo.data_file_path).toString());
            return -1;
        }
        return fileDataInfo.getVariablesCount();
    }

    private void copy(File src, File dst) throws IOException {
          InputStream in = new FileInputStream(src);
          OutputStream out = new FileOutputStream(dst);
          byte[] buf = new byte[1024];
          int len;
          while ((len = in.read(buf)) > 0){
            out.write(buf, 0, len);
          }
          in.close();
          out.close();
    }

    /**
     * Writes one KEY=value line per setting, with None for any unset text value. Level-2 blocking
     * is written only when level 1 is set; otherwise both L2 keys fall back to None and type 0.
     * For example, column "Subject" with type 2 yields L1_BLOCK_LABEL="subject" and
     * L1_BLOCK_TYPE=BLOCK_RAND_COUNTER_BALANCE.
     */
    private void createConfigFile(String inDir, File config) throws IOException {
        StringBuffer cmd = new StringBuffer();
        if( data_info.blockingLevel1Column != null &&
                data_info.blockingLevel1Column.length()>0 ) {
            cmd.append( "L1_BLOCK_LABEL=\"" ).
                    append( getFormattedColumn(data_info.blockingLevel1Column)).append("\"").
                    append('\n');
        }
        else {
            cmd.append( "L1_BLOCK_LABEL=None" ).append('\n');
        }
        if( data_info.blockingLevel1Column != null &&
                data_info.blockingLevel1Column.length()>0 ) {
            cmd.append( "L1_BLOCK_TYPE=" ).
                    append( getRandomizationTypePythonTranslation(data_info.blockingLevel1Type)).
                    append('\n');
        }
        else {
            cmd.append( "L1_BLOCK_TYPE=" ).
                    append( getRandomizationTypePythonTranslation(0)).
                    append('\n');
        }
        if( data_info.blockingLevel1Column != null &&
                data_info.blockingLevel1Column.length()>0 ) {
            if( data_info.blockingLevel2Column != null &&
                    data_info.blockingLevel2Column.length()>0 ) {
                cmd.append( "L2_BLOCK_LABEL=\"" ).
                        append( getFormattedColumn(data_info.blockingLevel2Column)).append("\"").
                        append('\n');
            }
            else {
                cmd.append( "L2_BLOCK_LABEL=None" ).append('\n');
            }
        }
        else {
            cmd.append( "L2_BLOCK_LABEL=None" ).append('\n');
        }
        if( data_info.blockingLevel1Column != null &&
                data_info.blockingLevel1Column.length()>0 ) {
            if( data_info.blockingLevel2Column != null &&
                    data_info.blockingLevel2Column.length()>0 ) {
                cmd.append( "L2_BLOCK_TYPE=" ).
                        append( getRandomizationTypePythonTranslation(data_info.blockingLevel2Type)).
                        append('\n');
            }
            else {
                cmd.append( "L2_BLOCK_TYPE=" ).
                        append( getRandomizationTypePythonTranslation(0)).
                        append('\n');
            }
        }
        else {
            cmd.append( "L2_BLOCK_TYPE=" ).
                    append( getRandomizationTypePythonTranslation(0)).
                    append('\n');
        }
        // Backslashes become forward slashes, so C:\out\randomizerTmpData is written as
        // C:/out/randomizerTmpData.
        cmd.append( "DIR=\"").append(inDir.replace('\\','/')).append( "\"" ).
                append('\n');
        // "." resolves to the output directory, because execute starts the tool with that
        // directory as its working directory.
        cmd.append( "OUTDIR=\".\"" ).append('\n');
        cmd.append( "EXT=None" ).append('\n');
        if( data_info.seed != null && data_info.seed.length()>0 ) {
            cmd.append( "SEED=\"" ).append(data_info.seed).append( "\"" ).
                    append('\n');
        }
        else {
            cmd.append( "SEED=None" ).append('\n');
        }
        cmd.append( "RNUM=" ).append(data_info.randomizationCount).append('\n');
        // Appends the boolean as the literal true or false.
        cmd.append( "RT=" ).append(data_info.enableTrialRandomization).append('\n');
        if( data_info.runLengthControlColumn != null &&
                data_info.runLengthControlColumn.length()>0 ) {
            cmd.append( "RUN=\"").append(getFormattedColumn(data_info.runLengthControlColumn)).append("\"").
                    append('\n');
        }
        else {
            cmd.append( "RUN=None" ).append('\n');
        }
        cmd.append( "RUNCOUNT=" ).append(data_info.runLengthControlThreshold).
                append( '\n');
        if( data_info.groupingColumn != null &&
                data_info.groupingColumn.length()>0 ) {
            cmd.append( "SPLIT=\"" ).
                append( getFormattedColumn(data_info.groupingColumn)).append("\"").
                append('\n');
        }
        else {
            cmd.append( "SPLIT=None" ).append('\n');
        }
        cmd.append("ENCODING=\"utf8\"").append('\n');
        BufferedWriter out = new BufferedWriter(new FileWriter(config));
        out.write(cmd.toString());
        out.close();
    }

    public void execute() {
        try {
            // mkdir creates only the last path element, so the output directory's parent must
            // already exist.
            File outputDir = new File(data_info.outputDirectory);
            if( !outputDir.exists()) {
                outputDir.mkdir();
            }
            File inputDir = new File( new StringBuffer().append( outputDir.getCanonicalPath() ).
                    append(File.separator).append("randomizerTmpData").toString());
            // Reuses the scratch folder by deleting the files left there from an earlier run.
            if( inputDir.exists() ) {
                File[] old = inputDir.listFiles();
                for(int i=0; i<old.length; i++) {
                    old[i].delete();
                }
            }
            else {
                inputDir.mkdir();
            }
            ArrayList inputFiles = MainFrame.getApplication().
                    getFileDataInfos();
            // Each file is copied under its bare name, so two loaded files with the same name
            // leave only the later copy.
            for(int i=0; i<inputFiles.size(); i++) {
                FileDataInfo info = (FileDataInfo) inputFiles.get(i);
                copy(new File(info.data_file_path), new File (
                        new StringBuffer().append( inputDir.getCanonicalPath()).
                        append(File.separator).append(info.data_file_name).toString() ));
            }
            final File config = new File( new StringBuffer().
                    append( outputDir.getCanonicalPath() ).append(File.separator).
                    append("rconfig.txt").toString() );
            // The tool reads the copied files from this folder through the DIR key.
            createConfigFile(inputDir.getCanonicalPath(),config);
            final String argv[] = new String[2];
            // getAbsolutePath ends in a separator followed by ".", so cutting at the last
            // separator leaves the working directory itself, for example /app/run from /app/run/.
            // ; the tool is then looked up in its bin folder.
            File cur = new File(".");
            String path = cur.getAbsolutePath();
            path = path.substring(0, path.lastIndexOf(File.separator));
            argv[0] = new StringBuffer().append(path).append(File.separator)
              .append("bin").append(File.separator).append("RandomizerEx.exe").
              toString();
            // A relative name works because the process starts in outputDir, where the config was
            // just written.
            argv[1] = "rconfig.txt";
            // Errors are merged into stdout, so a full error pipe cannot stall the tool.
            final Process proc = new ProcessBuilder(argv).directory(outputDir).redirectErrorStream(true).start();
            InputStreamReader inputstreamreader = new InputStreamReader(proc.getInputStream());
            BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
            String line;
            // Reading until end of stream blocks this thread until the tool closes its output. The
            // exit code is not checked.
            while((line = bufferedreader.readLine()) != null) {
                (MainFrame.getApplication()).printMessage(line);
            }

        } catch(Exception ex) {
            ex.printStackTrace();
            (MainFrame.getApplication()).printMessage("      Could not Perform Randomization");
        }
  }

  public DataInfo getDataInfo() {
      return data_info;
  }

  /**
   * Lower-cases only the first character: "RunLength" becomes "runLength" and "RT" becomes "rT".
   * An empty string would throw, so every caller first checks that the length is above zero.
   */
  private String getFormattedColumn(String col) {
      String start = col.substring(0,1);
      String result = start.toLowerCase();
      result = result.concat( col.substring(1) );
      return result;
  }

  /**
   * Maps the numeric blocking types 0 to 4 to the tool's constant names. Any other number falls
   * back to BLOCK_RAND_NONE.
   */
  private String getRandomizationTypePythonTranslation(int type) {
      switch(type) {
          case 0: {
              return "BLOCK_RAND_NONE";
          }
          case 1: {
              return "BLOCK_RAND_COMPLETE";
          }
          case 2: {
              return "BLOCK_RAND_COUNTER_BALANCE";
          }
          case 3: {
              return "BLOCK_RAND_LATIN_SQUARE";
          }
          case 4: {
              return "BLOCK_RAND_REV_COUNTER_BALANCE";
          }
      }
      return "BLOCK_RAND_NONE";
  }

  /**
   * Returns false when no files are loaded or they share no label. On success it appends the
   * shared labels to data_info, so callers must clear it first.
   */
  private boolean isRandomizable() {
      ArrayList fileList =
              MainFrame.getApplication().getFileDataInfos();
      if( fileList.size() <= 0 ) {
          return false;
      }
      else {
          ArrayList variables = new ArrayList();
          ArrayList notContainVariables = new ArrayList();
          FileDataInfo info =
                  (FileDataInfo) fileList.get(0);
          variables.addAll( info.variable_Label );

          Object label;
          // Narrows the first file's labels, in their order, to those every later file contains.
          // For example, [a,b,c] and [b,c,d] leave [b,c].
          for(int i=1; i<fileList.size(); i++) {
              info =
                  (FileDataInfo) fileList.get(i);
              for(int j=0; j<variables.size(); j++) {
                  label = variables.get(j);
                  if( !info.variable_Label.contains( label ) ) {
                      notContainVariables.add( label );
                  }
              }
              variables.removeAll( notContainVariables );
              notContainVariables.clear();
          }
          if( variables.size() > 0 ) {
              data_info.variable_Label.addAll(variables);
              return true;
          }
          else
              return false;
      }
  }

  public void randomize() {
      // Prevents labels from an earlier call from piling up. The other settings are not reset, so
      // they keep their previous values.
      data_info.clear();
      if( isRandomizable() ) {
          (MainFrame.getApplication()).printMessage("CMD>> Performing Randomization");
          // The output directory defaults to the folder last used in the open dialog.
          data_info.outputDirectory = MainFrame.getApplication().lastVisited;
          final ConstraintDialog dialog = new ConstraintDialog( MainFrame.getApplication(),
                  this );
          dialog.show();
      }
      else {
          (MainFrame.getApplication()).printMessage("      Could not Perform Randomization");
      }

  }

}
