/*
 * Stream helpers: close methods that accept null and swallow IOException, a character copy loop
 * that closes both ends when it finishes, and readers that return a stream's text as lines or as
 * one string. readString goes through copyStream, then copyToInt, then copy, so the input stream
 * is closed when it returns. readLines does not close its input.
 */
package com.lannofen.life.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Input/output流管理工具类
 */
public abstract class IoUtils {

    public static final char SEPARATOR = File.separatorChar;

    public static final String LINE_SEPARATOR;

    static {
        // Captures whatever PrintWriter.println writes as a line terminator, which comes from the
        // platform's line.separator setting.
        StringWriter buf = new StringWriter(4);
        PrintWriter out = new PrintWriter(buf);
        out.println();
        LINE_SEPARATOR = buf.toString();
    }

    public static void closeQuietly(InputStream input) {
        if (null != input) {
            try {
                input.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
    }

    public static void closeQuietly(OutputStream output) {
        if (null != output) {
            try {
                output.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
    }

    public static void closeQuietly(Reader input) {
        if (null != input) {
            try {
                input.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
    }

    public static void closeQuietly(Writer output) {
        if (null != output) {
            try {
                output.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
    }

    /*
     * Copies all characters and closes both reader and writer.
     */
    public static long copy(Reader input, Writer output) throws IOException {
        // Copies in 4096-char chunks. The returned count is the total number of chars written,
        // which is 0 for empty input.
        char[] buffer = new char[1024 * 4];
        long count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        // Both ends are closed after a successful copy, so callers cannot keep writing to the
        // writer. A StringWriter still returns its content after close.
        closeQuietly(input);
        closeQuietly(output);
        return count;
    }

    public static List<String> readLines(InputStream input)
            throws IOException {
        InputStreamReader in = new InputStreamReader(input);
        return readLines(in);
    }

    /**
     * Line terminators are stripped, and empty input gives an empty list. The reader is left open
     * for the caller to close.
     */
    public static List<String> readLines(Reader input) throws IOException {
        BufferedReader reader = new BufferedReader(input);
        List<String> list = new ArrayList<String>();
        String line = reader.readLine();
        while (line != null) {
            list.add(line);
            line = reader.readLine();
        }
        return list;
    }

    public static String readToString(InputStream in) throws IOException {
        final List<String> lines = readLines(in);
        // Lines are joined without any separator, so "a\nb" becomes "ab".
        StringBuffer buff = new StringBuffer();
        for (String line : lines) {
            buff.append(line);
        }
        return buff.toString();
    }

    public static int copyToInt(Reader input, Writer output)
            throws IOException {
        long count = copy(input, output);
        // The copy has already finished and closed both ends. Only the count is replaced with -1
        // when it does not fit in an int.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    /*
     * Reads the whole stream into a string using the given encoding
     */
    public static String readString(InputStream inputStream,
            String encoding) throws IOException {

        StringWriter writer = new StringWriter();
        copyStream(inputStream, writer, encoding);
        return writer.toString();
    }

    public static void copyStream(InputStream inputStream, Writer writer)
            throws IOException {
        // Decodes using the platform default charset.
        InputStreamReader reader = new InputStreamReader(inputStream);
        IoUtils.copyToInt(reader, writer);
    }

    /*
     * Uses the platform default encoding when encoding is null
     */
    public static void copyStream(InputStream inputStream, Writer writer,
            String encoding) throws IOException {
        // A null encoding uses the platform default charset. An unknown encoding name throws
        // UnsupportedEncodingException from the InputStreamReader constructor.
        if (null == encoding) {
            copyStream(inputStream, writer);
        } else {
            InputStreamReader reader = new InputStreamReader(inputStream,
                    encoding);
            IoUtils.copyToInt(reader, writer);
        }
    }

}
