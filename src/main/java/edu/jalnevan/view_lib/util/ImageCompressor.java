/*
 * Holds compression settings set through chained setters and hands them, with a source bitmap or
 * file and a destination path, to ImageCompressUtil.compressImage, returning the File it produces.
 * The destination is either a caller-given File or a file name placed under
 * destinationDirectoryPath, which the Context constructor sets to an images folder in the cache
 * directory and the no-argument constructor leaves null. compressToBitmap passes only the file and
 * the maximum width and height to ImageCompressUtil.decodeSampledBitmapFromFile.
 */
package edu.jalnevan.view_lib.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

public class ImageCompressor {
    /**
     * Defaults stay until a setter replaces them; the setters accept any value without checks and
     * return this for chaining.
     */
    private int maxWidth = 816;
    private int maxHeight = 612;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int quality = 80;
    private int loopCount = 4;
    private int maxSize = 1024;
    /**
     * Null after the no-argument constructor unless set later; the name-based compressToFile
     * overloads then throw UnsupportedOperationException.
     */
    private String destinationDirectoryPath;

    public ImageCompressor() {
    }

    public ImageCompressor(Context context) {
        this.destinationDirectoryPath =
                context.getCacheDir().getPath() +
                        File.separator + "images";
    }

    public ImageCompressor(String destinationDirectoryPath) {
        this.destinationDirectoryPath = destinationDirectoryPath;
    }

    public ImageCompressor setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public ImageCompressor setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public ImageCompressor setCompressFormat(
            Bitmap.CompressFormat compressFormat) {
        this.compressFormat = compressFormat;
        return this;
    }

    public ImageCompressor setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public ImageCompressor setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public ImageCompressor setLoopCount(int loopCount) {
        this.loopCount = loopCount;
        return this;
    }

    public ImageCompressor setDestinationDirectoryPath(String destinationDirectoryPath) {
        this.destinationDirectoryPath = destinationDirectoryPath;
        return this;
    }

    /**
     * destinationDirectoryPath is ignored here; the given File's absolute path is the target.
     */
    public File compressToFile(Bitmap bitmap, File destinationFile) throws IOException {
        return ImageCompressUtil.compressImage(bitmap, maxWidth, maxHeight, compressFormat, quality, maxSize, loopCount, destinationFile.getAbsolutePath());
    }

    public File compressToFile(Bitmap bitmap, String compressedFileName) throws IOException {
        if (destinationDirectoryPath == null) {
            throw new UnsupportedOperationException("destinationDirectoryPath can't be null");
        }
        // Example: directory /data/cache/images and name a.jpg give /data/cache/images/a.jpg.
        return ImageCompressUtil.compressImage(bitmap, maxWidth, maxHeight, compressFormat, quality, maxSize, loopCount, destinationDirectoryPath + File.separator + compressedFileName);
    }

    public File compressToFile(File imageFile) throws IOException {
        // Reuses the source file's own name inside destinationDirectoryPath, so photo.jpg is
        // written as that directory plus /photo.jpg.
        return compressToFile(imageFile, imageFile.getName());
    }

    public File compressToFile(File imageFile, File destinationFile) throws IOException {
        return ImageCompressUtil.compressImage(imageFile, maxWidth, maxHeight, compressFormat, quality, maxSize, loopCount, destinationFile.getAbsolutePath());
    }

    public File compressToFile(File imageFile, String compressedFileName) throws IOException {
        if (destinationDirectoryPath == null) {
            throw new UnsupportedOperationException("destinationDirectoryPath can't be null");
        }
        return ImageCompressUtil.compressImage(imageFile, maxWidth, maxHeight, compressFormat, quality, maxSize, loopCount, destinationDirectoryPath + File.separator + compressedFileName);
    }

    public Bitmap compressToBitmap(File imageFile) throws IOException {
        return ImageCompressUtil.decodeSampledBitmapFromFile(imageFile, maxWidth, maxHeight);
    }
}
