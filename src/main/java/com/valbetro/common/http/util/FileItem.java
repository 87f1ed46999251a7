package com.valbetro.common.http.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * One file part of a multipart upload: the form field name, the file name written into the part
 * header, and the stream its bytes are read from.
 */
class FileItem
{
    /**
     * 변수명
     */
    private String key;

    /**
     * 파일명
     */
    private String filename;

    /**
     * 파일 인풋 스트림
     */
    private InputStream is;

    /**
     * 생성자
     * @param key
     * @param filename
     * @param is
     */
    public FileItem(String key, String filename, InputStream is)
    {
        this.key = key;
        this.filename = filename;
        this.is = is;
    }

    /**
     * 생성자
     * @param key
     * @param filename
     * @param data
     */
    public FileItem(String key, String filename, byte[] data)
    {
        this(key, filename, new ByteArrayInputStream(data));
    }

    /**
     * 생성자
     * @param key
     * @param filename
     * @param file
     * @throws FileNotFoundException 
     */
    public FileItem(String key, String filename, File file) throws FileNotFoundException
    {
        // The file is opened here, so a missing file fails at construction with
        // FileNotFoundException, not at upload time.
        this(key, filename, new FileInputStream(file));
    }

    /**
     * 변수명
     * @return
     */
    public String getKey()
    {
        return key;
    }

    /**
     * 파일명
     * @return
     */
    public String getFilename()
    {
        // A null name becomes "" so the multipart writer can call getBytes() on it.
        if (filename == null) return "";
        return filename;
    }

    /**
     * 파일 스트림
     * @return
     */
    public InputStream getInputStream()
    {
        return is;
    }
}
