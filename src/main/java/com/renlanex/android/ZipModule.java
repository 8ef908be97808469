/*
 * A React Native bridge module named ZipModule. Its unzipTgz method opens the source file,
 * decompresses it with gzip, and walks the tar entries, creating directories and writing files
 * under dest. It resolves the promise with a fixed index.json path built from dest, or rejects it
 * with the exception message. The streams are nested file, then gzip, then tar, and each layer is
 * closed with its failure cause attached.
 */
package com.renlanex.android;

public final class ZipModule extends com.facebook.react.bridge.ReactContextBaseJavaModule {
    public ZipModule(com.facebook.react.bridge.ReactApplicationContext reactContext) {
        super(reactContext);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reactContext, "reactContext");
    }

    @Override
    public java.lang.String getName() {
        return "ZipModule";
    }

    // Extracts a .tgz archive into dest and resolves with the path of package/index.json
    @com.facebook.react.bridge.ReactMethod
    public final void unzipTgz(java.lang.String src, java.lang.String dest, com.facebook.react.bridge.Promise promise) throws java.io.IOException {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(src, "src");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dest, "dest");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(promise, "promise");
        java.io.File f = new java.io.File(src);
        java.io.File to = new java.io.File(dest);
        // The destination and any missing parents are created first so that the canonical path
        // comparison below has a real directory to resolve.
        if (!to.exists()) {
            to.mkdirs();
        }
        java.io.InputStream fis = null;
        java.io.InputStream is = null;
        java.lang.Throwable isCause = null;
        try {
            fis = new java.io.FileInputStream(f);
            is = new java.util.zip.GZIPInputStream(fis);
            org.apache.commons.compress.archivers.tar.TarArchiveInputStream tis = new org.apache.commons.compress.archivers.tar.TarArchiveInputStream(is);
            java.lang.Throwable tisCause = null;
            try {
                while (true) {
                    org.apache.commons.compress.archivers.tar.TarArchiveEntry entry = tis.getNextEntry();
                    if (entry == null) {
                        break;
                    }
                    // The entry name is resolved relative to dest, so names containing ".." can
                    // point outside it.
                    java.io.File target = new java.io.File(to, entry.getName());
                    // Skip entries that would land outside the target directory
                    if (!target.getCanonicalPath().startsWith(to.getCanonicalPath() + java.io.File.separator)) {
                        continue;
                    }
                    // Directory entries only get their directory made. The rest are written
                    // as files.
                    if (entry.isDirectory()) {
                        target.mkdirs();
                    } else {
                        java.io.File parent = target.getParentFile();
                        if (parent != null) {
                            parent.mkdirs();
                        }
                        // An existing file at the target path is overwritten.
                        java.io.OutputStream os = new java.io.BufferedOutputStream(new java.io.FileOutputStream(target));
                        java.lang.Throwable osCause = null;
                        try {
                            // The tar stream only yields bytes up to the end of the current entry,
                            // so this copies exactly one file's contents.
                            kotlin.io.ByteStreamsKt.copyTo(tis, os, kotlin.io.ConstantsKt.DEFAULT_BUFFER_SIZE);
                        } catch (java.lang.Throwable t) {
                            osCause = t;
                            throw t;
                        } finally {
                            kotlin.io.CloseableKt.closeFinally(os, osCause);
                        }
                    }
                }
            } catch (java.lang.Throwable t) {
                tisCause = t;
                throw t;
            } finally {
                kotlin.io.CloseableKt.closeFinally(tis, tisCause);
            }
            // The returned path is assembled from the dest string and is not checked for
            // existence.
            promise.resolve(dest + "/package/index.json");
        } catch (java.lang.Exception e) {
            // A missing or unreadable source, or a failed write, rejects the call.
            isCause = e;
            // Only the message is passed to JavaScript; the exception object and its stack are
            // not.
            promise.reject(e.getMessage());
        } catch (java.lang.Throwable t) {
            isCause = t;
            // Non-Exception throwables such as Errors are not turned into rejections; they
            // propagate to the caller.
            throw t;
        } finally {
            // The gzip stream closes the file with it; when gzip failed, the file is closed alone.
            kotlin.io.CloseableKt.closeFinally(is != null ? is : fis, isCause);
        }
    }
}
