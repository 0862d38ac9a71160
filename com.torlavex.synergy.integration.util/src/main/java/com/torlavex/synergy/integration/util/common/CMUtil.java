package com.torlavex.synergy.integration.util.common;

import com.torlavex.synergy.integration.util.JavaUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * scm-main
 * <hr>
 * Collection of utility routines that are handy to have around. This class does not keep state or record information. This
 * is really just a holding space for utility methods
 * 
 */
public class CMUtil {
    /**
     * Size in bytes of each of the two read buffers in fileContentsEqual (0x10000 = 65536). It is
     * also the fallback when the system property below is not set or cannot be parsed.
     */
    private static final int DEFAULT_FILE_CONTENTS_EQUAL_BUFFER_SIZE = 0x10000;
    /** Size of copy buffer to use when copying files */
    private static final int COPY_FILE_BUFFER_SIZE = 8 * 1024;

    /**
     * readFileND decodes with this charset whatever the platform default is.
     */
    private static final String CHARSET_UTF_8 = "UTF-8";

    /**
     * Read a file from the local disk into a String and then delete it
     * 
     * @param fileName
     *            Name of file to read and then delete
     * @return The contents of the file
     */
    public static String readFile(String fileName) throws CmsException {
        // The delete is in finally, so the file is removed even when reading throws. The result of
        // the delete is ignored.
        try {
            return readFileND(fileName);
        } finally {
            deleteFile(fileName);
        }
    }

    /**
     * 
     * Read a file from the local disk into a String and do not delete the file
     * 
     * @param fileName
     *            The name of the file to read from the local disk
     * @return The contents of the file
     */
    public static String readFileND(String fileName) throws CmsException {
        InputStreamReader isr = null;
        BufferedReader br;
        try {
            isr = new InputStreamReader(new FileInputStream(fileName), CHARSET_UTF_8);
            br = new BufferedReader(isr);
        } catch (FileNotFoundException ex) {
            throw new CmsException(ex.toString(), ex);
        } catch (UnsupportedEncodingException ex) {
            throw new CmsException(ex.toString(), ex);
        }
        String str;
        try {
            // Both streams are closed before each CmsException is thrown, so a failed read does
            // not leave the file open.
            str = br.readLine();
        } catch (IOException ex) {
            doClose(br);
            doClose(isr);
            throw new CmsException(ex.toString(), ex);
        }
        StringBuilder fileContent = new StringBuilder();

        // Every line, the last included, is followed by "\n". CRLF endings come back as "\n", a
        // final line without a newline gains one, and an empty file gives "".
        while (str != null) {
            fileContent.append(str);
            fileContent.append("\n");
            try {
                str = br.readLine();
            } catch (IOException ex) {
                doClose(br);
                doClose(isr);
                throw new CmsException(ex.toString(), ex);
            }
        }
        doClose(br);
        doClose(isr);
        return fileContent.toString();
    }

    /**
     * Delete file from local disk
     * 
     * @param fileName
     *            The path of the file to be deleted
     * @return Success or not
     */
    public static boolean deleteFile(String fileName) {
        File file = new File(fileName);
        // Returns false rather than throwing when the file is missing or cannot be removed.
        return file.delete();
    }

    /**
     * Write a new file to the local disk
     * 
     * @param fileName
     *            The name of the file to write to.
     * @param data
     *            The contents to write into the file
     * @param append
     *            If true, add content to the end of the file
     * @return Success
     */
    public static boolean writeFile(String fileName, String data, boolean append) throws CmsException {
        FileWriter inFileWriter;
        try {
            // With append false an existing file is truncated. FileWriter encodes with the
            // platform default charset, not the UTF-8 used by readFileND.
            inFileWriter = new FileWriter(fileName, append);
        } catch (FileNotFoundException ex) {
            throw new CmsException(ex.toString(), ex);
        } catch (IOException ex) {
            throw new CmsException(ex.toString(), ex);
        }
        try {
            inFileWriter.write(data);
        } catch (IOException ex) {
            doClose(inFileWriter);
            throw new CmsException(ex.toString(), ex);
        }
        try {
            inFileWriter.close();
        } catch (IOException ex) {
            throw new CmsException(ex.toString(), ex);
        }
        // Always true: every failure surfaces as CmsException instead.
        return true;
    }

    /**
     * Write a new file to the local disk. This version adds a System.getProperty("line.separator") to the end of the file.
     * 
     * @param fileName
     *            The name of the file to write to
     * @param data
     *            The contents to write into the file
     * @param append
     *            If true, add content to the end of the file
     * @return Success
     */
    public static boolean writeFileln(String fileName, String data, boolean append) throws CmsException {
        FileWriter inFileWriter;
        try {
            inFileWriter = new FileWriter(fileName, append);
        } catch (FileNotFoundException ex) {
            throw new CmsException(ex.toString(), ex);
        } catch (IOException ex) {
            throw new CmsException(ex.toString(), ex);
        }

        try {
            inFileWriter.write(data);
        } catch (IOException ex) {
            doClose(inFileWriter);
            throw new CmsException(ex.toString(), ex);
        }
        // This is "\r\n" on Windows and "\n" on Unix-like systems.
        String newline = System.getProperty("line.separator"); //$NON-NLS-1$
        try {
            inFileWriter.write(newline);
        } catch (IOException ex) {
            doClose(inFileWriter);
            throw new CmsException(ex.toString(), ex);
        }

        try {
            inFileWriter.close();
        } catch (IOException ex) {
            throw new CmsException(ex.toString(), ex);
        }
        return true;
    }

    /**
     * 
     * Creates a new file with the specified path/name. If the directory doesn't already exist, it will create the
     * directory and its parents as needed
     * 
     * @param rawFilename
     *            The path of the file to create
     * @return A handle to the file
     * @throws CmsException
     */
    public static File createFile(String rawFilename) throws CmsException {
        // Normalising comes first because directoryName splits on File.separatorChar. On Windows
        // "a/b/c.txt" becomes "a\b\c.txt", giving directory "a\b".
        String filename = normalizeFilename(rawFilename);
        String dirname = directoryName(filename);
        File dir = new File(dirname);
        // The result is ignored, so directories that already exist are fine.
        dir.mkdirs();

        File file = new File(filename);
        try {
            // createNewFile returns false for an existing file; the handle to that file is still
            // returned.
            file.createNewFile();
            return file;
        } catch (IOException ex) {
            // Only the message is kept; the IOException is not chained as cause.
            throw new CmsException(ex.toString());
        }
    }

    /**
     * 
     * Copies a file from SRC to DEST
     * 
     * @param sourcePath
     *            The absolute path of the file to copy
     * @param dest
     *            The absolute path to the new file
     * @return True for success
     * @throws CmsException
     */
    public static boolean copy(String sourcePath, String dest) throws CmsException {
        if (sourcePath == null) {
            throw new NullPointerException("sourcePath must not be null");
        }
        if (dest == null) {
            throw new NullPointerException("dest must not be null");
        }
        // The comparison is by string, so only identical spellings of a path skip the copy.
        if (sourcePath.equals(dest)) {
            return true;
        }
        BufferedInputStream in = null;
        BufferedOutputStream out;
        try {
            in = new BufferedInputStream(new FileInputStream(sourcePath));
            out = new BufferedOutputStream(new FileOutputStream(dest));
        } catch (FileNotFoundException e) {
            // A failure to open either file returns false. Only failures during the copy itself
            // throw CmsException.
            doClose(in);
            return false;
        } catch (SecurityException e) {
            doClose(in);
            return false;
        } catch (Exception e) {
            doClose(in);
            return false;
        }

        try {
            byte[] buf = new byte[COPY_FILE_BUFFER_SIZE];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Closing flushes the buffered output, so the copy is complete only after this
            // succeeds.
            out.close();
            return true;
        } catch (IOException ex) {
            doClose(out);
            throw new CmsException(ex.toString(), ex);
        } finally {
            // The input is closed on every path; the output is closed here or in the catch.
            doClose(in);
        }
    }

    /**
     * 
     * Converts an array of strings into a single, newline-delimited string
     * 
     * @param theArray
     *            An array of strings to combine
     * @return A single, newline-delimited string
     */
    public static String combineArray(String[] theArray) {
        StringBuilder result = new StringBuilder();
        for (String s : theArray) {
            // Each element is followed by "\n": {"a","b"} gives "a\nb\n", an empty array gives "",
            // and a null element is appended as "null".
            result.append(s).append("\n");
        }
        return result.toString();
    }

    /**
     * 
     * Accounts for various error situations while parsing paths
     * 
     * @param rawPath
     *            A path to possibly fix
     * @return A fixed path
     */
    public static String pathFix(String rawPath) {
        String path = rawPath.trim();
        // After trimming, one pair of surrounding double quotes is stripped: " \"x y\" " becomes
        // "x y".
        if (path.indexOf("\"") == 0 && path.lastIndexOf("\"") == path.length() - 1) {
            path = path.substring(1, path.length() - 1);
        }
        return normalizeFilename(path);
    }

    /**
     * 
     * Converts a string to a Date
     * 
     * @param dateStr
     *            A date string in the form "mm/dd/yy hh:mm aaa"
     * @return A java.util.Date or null if dateStr isn't properly formatted
     */
    public static Date getDateFromString(String dateStr) {
        // to pattern
        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm aaa"); //$NON-NLS-1$

        // parse date
        try {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
            // uses the default locale and time zone, and null input throws NullPointerException
            // instead of returning null.
            Date date = dateformat.parse(dateStr);
            return date;
        } catch (ParseException e) {
            return null;
        }
    } // getDateFromString

    /**
     * 
     * Converts a string to a Date
     * 
     * @param dateStr
     *            A date string in the form "EEE MMM d hh:mm:ss z yyy"
     * @return A java.util.Date or null if dateStr isn't properly formatted
     */
    public static Date getComplexDateFromString(String dateStr) {
        // to pattern
        SimpleDateFormat dateformat = new SimpleDateFormat("EEE MMM d hh:mm:ss z yyy"); //$NON-NLS-1$

        // parse date
        try {
            // When parsing, "yyy" (not two letters) takes the year literally, so four-digit years
            // are read as written.
            Date date = dateformat.parse(dateStr);
            return date;
        } catch (ParseException e) {
            return null;
        }
    } // getComplexDateFromString

    /**
     * 
     * Converts a Date into a string
     * 
     * @param date
     *            The java.util.Date to convert
     * @return The string in this format: "MM/dd/yyyy hh:mm aaa", or an empty string if date is null
     */
    public static String getStringFromDate(Date date) {
        if (date == null) {
            return "";
        }
        // The output uses a four-digit year while getDateFromString's pattern has "yy". The
        // default locale and time zone apply.
        SimpleDateFormat dateformatMMDDYYYY = new SimpleDateFormat("MM/dd/yyyy hh:mm aaa"); //$NON-NLS-1$
        String dateStr = dateformatMMDDYYYY.format(date);
        return dateStr;
    } // getStringFromDate

    /**
     * 
     * Compares the contents of 2 files with safety. Uses the exception-safe JavaUtils.exceptionSafeParseInt method to read
     * the buffer size.
     * 
     * @param file1
     *            The first file in the comparison
     * @param file2
     *            the second file in the comparison
     * @return True if both files have the exact same contents
     */
    public static boolean fileContentsEqual(File file1, File file2) throws IOException {
        // The system property overrides the buffer size and must be a positive number.
        int bufferSize = JavaUtils.exceptionSafeParseInt(System.getProperty( //
                "com.torlavex.cm.util.IOUtils.fileContentsEqual.bufferSize", //$NON-NLS-1$
                String.valueOf(DEFAULT_FILE_CONTENTS_EQUAL_BUFFER_SIZE)), DEFAULT_FILE_CONTENTS_EQUAL_BUFFER_SIZE); //$NON-NLS-1$
        ByteBuffer file1Buffer = ByteBuffer.allocate(bufferSize);
        ByteBuffer file2Buffer = ByteBuffer.allocate(bufferSize);
        FileChannel file1Channel = null;
        FileChannel file2Channel = null;
        try {
            file1Channel = new FileInputStream(file1).getChannel();
            file2Channel = new FileInputStream(file2).getChannel();
            while (true) {
                file1Buffer.clear();
                file2Buffer.clear();
                int read1 = file1Channel.read(file1Buffer);
                int read2 = file2Channel.read(file2Buffer);
                // Differing read counts end the comparison as unequal, including one file reaching
                // end (-1) before the other.
                if (read1 != read2) {
                    return false;
                }
                if (read1 < 0) {
                    return true; // End of both at the same time.
                }
                // ByteBuffer.equals compares only the remaining bytes, so the flip limits the
                // comparison to what was just read.
                file1Buffer.flip();
                file2Buffer.flip();
                if (!file1Buffer.equals(file2Buffer)) {
                    return false;
                }
            }
        } finally {
            JavaUtils.close(file1Channel);
            JavaUtils.close(file2Channel);
        }
    }

    // Normalize a filename: change '/' to '\' if we're on windows, the other way if we're on *nix. This way Java's
    // File methods don't flip, and we don't have to worry about doing something that flat-out won't work on windows.
    // it's gross, but it's better than failing.
    private static String normalizeFilename(String rawFilename) {
        String filename;
        // Example: "a/b" becomes "a\b" on Windows and "a\b" becomes "a/b" on Unix-like systems.
        if (File.separator.equals("\\")) {
            // we're in windows
            filename = rawFilename.replace('/', '\\');
        } else if (File.separator.equals("/")) {
            filename = rawFilename.replace('\\', '/');
        } else {
            // well, what are _we_ doing here?
            filename = rawFilename;
        }
        return filename;
    }

    // Directory name from the path to a file. The file need not exist.
    private static String directoryName(String filename) {
        // "/tmp/a/b.txt" gives "/tmp/a". A plain name with no separator gives "", the current
        // directory.
        int i = filename.lastIndexOf(File.separatorChar);
        return i == -1 ? "" : filename.substring(0, i);
    }

    private static void doClose(Closeable c) {
        JavaUtils.close(c);
    }
}
