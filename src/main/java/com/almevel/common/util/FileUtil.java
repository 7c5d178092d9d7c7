/*
 * Static file helpers over java.nio: they read and write UTF-8 text, format byte counts, copy or
 * delete directory trees, delete a single file, and send bytes to an HTTP response as a download.
 * IO failures are rethrown as ServiceException carrying the path or name, except in copyDirectory,
 * which declares IOException.
 */
package com.almevel.common.util;

import com.almevel.common.exception.ServiceException;

import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * 文件读写、目录复制删除及文件下载
 */
public class FileUtil {

    private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB" };

    public static String readFileToStr(File file) {
        try {
            // Invalid UTF-8 raises MalformedInputException, which is an IOException, so it is
            // wrapped like any other read failure.
            return Files.readString(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new ServiceException("读取文件失败:" + file.getPath(), e);
        }
    }

    public static void writeFileByStr(String content, String fileName) {
        try {
            // Creates the file or truncates an existing one; a missing parent directory is an
            // error.
            Files.writeString(Paths.get(fileName), content, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new ServiceException("写入文件失败:" + fileName, e);
        }
    }

    /**
     * 字节数转为带单位的大小，如 1.5KB
     */
    public static String getFileSizeStr(Long size) {
        if (size == null) {
            return null;
        }
        double value = size;
        int unit = 0;
        // Divides by 1024 per step and stops at TB: 1536 gives 1.50KB, 500 gives 500B with no
        // decimals, and anything past 1024 TB stays in TB.
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? size + SIZE_UNITS[0] : String.format("%.2f%s", value, SIZE_UNITS[unit]);
    }

    /**
     * 复制目录及其下所有文件
     */
    public static void copyDirectory(String from, String to) throws IOException {
        Path source = Paths.get(from);
        Path target = Paths.get(to);
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // Walk visits each directory before its contents, so parents exist before their
                // files are copied; the source itself relativizes to an empty path, which creates
                // the target directory.
                Path dest = target.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(dest);
                } else {
                    Files.copy(path, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    public static void delFileByName(String dir, String name) {
        try {
            // A missing file is not an error.
            Files.deleteIfExists(Paths.get(dir, name));
        } catch (IOException e) {
            throw new ServiceException("删除文件失败:" + name, e);
        }
    }

    /**
     * 删除目录及其下所有文件
     */
    public static void deletePath(String dir) {
        Path path = Paths.get(dir);
        if (!Files.exists(path)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(path)) {
            // Reverse order puts deeper paths ahead of their parents, since a child's path sorts
            // after the directory it sits in, so every directory is already empty when it is
            // deleted.
            for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(p);
            }
        } catch (IOException e) {
            throw new ServiceException("删除目录失败:" + dir, e);
        }
    }

    /**
     * 下载目录 dirPath 下的文件 fileName
     */
    public static void getContent(String fileName, HttpServletResponse response, String dirPath) {
        try {
            getContent(fileName, response, Files.readAllBytes(Paths.get(dirPath, fileName)));
        } catch (IOException e) {
            throw new ServiceException("读取文件失败:" + fileName, e);
        }
    }

    /**
     * 以附件方式下载内容
     */
    public static void getContent(String fileName, HttpServletResponse response, byte[] content) {
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition",
                "attachment;filename=" + URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20"));
        response.setContentLength(content.length);
        try {
            OutputStream out = response.getOutputStream();
            out.write(content);
            out.flush();
        } catch (IOException e) {
            throw new ServiceException("下载文件失败:" + fileName, e);
        }
    }
}
