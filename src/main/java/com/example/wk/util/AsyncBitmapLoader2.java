/*
 * Loads bitmaps on a three-thread pool and delivers them to ImageView callbacks on the thread that
 * built the loader, without downloading one url twice at the same time. loadBitmap first asks
 * LoaderImpl for an in-memory bitmap and returns it directly. Otherwise it marks the url in
 * sDownloadingSet, downloads through LoaderImpl on the pool and posts the result to handler. There
 * the first caller and every waiting caller are called back and the mark is cleared. All state is
 * static but set in the constructor, so the constructor must run before the static save and
 * checkImageCache, and each new instance replaces the shared maps.
 */
package com.example.wk.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.wk.application.AppApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/***
 * 异步Bitmap加载辅助类
 * 
 */

public class AsyncBitmapLoader2 {

    /**
     * 接口<br>
     * ImageView img：将下载的Bitmap设置到该ImageView<br>
     * Bitmap bitmap：下载好的bitmap
     */
    public interface ImageCallBack {
        public void imageLoad(ImageView img, Bitmap bitmap);
    }

    /**
     * Set to the application's cache directory; only clearCache reads it.
     */
    private static File cacheDir; // 应用的缓存目录
    private static HashSet<String> sDownloadingSet;
    /** Per url being downloaded, the views that asked for it again and their callbacks. */
    private static HashMap<String, HashMap<ImageView, ImageCallBack>> sWaitingMap;
    /**
     * Built over sImageCache; all memory lookups and downloads go through it.
     */
    private static LoaderImpl impl;
    /**
     * Bound to the constructing thread's Looper. Callbacks and the removals from sDownloadingSet
     * and sWaitingMap run there, so loadBitmap must be called on that same thread to keep these
     * plain collections consistent.
     */
    private Handler handler;

    private static ExecutorService sExecutorService;

    private static Map<String, SoftReference<Bitmap>> sImageCache;

    /**
     * 初始化线程池和缓存
     */
    public AsyncBitmapLoader2() {

        sDownloadingSet = new HashSet<String>();
        sWaitingMap = new HashMap<String, HashMap<ImageView, ImageCallBack>>();
        sImageCache = new HashMap<String, SoftReference<Bitmap>>();
        impl = new LoaderImpl(sImageCache);
        // 存放于应用的缓存目录中
        cacheDir = AppApplication.getIns().getCacheDir().getAbsoluteFile();
        setCache2File(true);// 默认存放到文件

        handler = new Handler();
        startThreadPoolIfNecessary(); // 初始化线程池
    }

    /**
     * 是否需要缓存到文件
     * 
     * @param flag
     */
    public void setCache2File(boolean flag) {
        impl.setCache2File(flag);
    }

    /**
     * 设置缓存目录
     * 
     * @param cachedDir
     */
    public void setCachedDir(String cachedDir) {
        // Only impl receives this path; cacheDir, which clearCache empties, stays the application
        // cache directory.
        impl.setCachedDir(cachedDir);
    }

    /**
     * 初始化线程池
     */
    public static void startThreadPoolIfNecessary() {
        // The pool is recreated only when missing or shut down, so repeated constructor calls
        // reuse the running pool.
        if (sExecutorService == null || sExecutorService.isShutdown()
                || sExecutorService.isTerminated()) {
            // 使用3条线程执行
            sExecutorService = Executors.newFixedThreadPool(3);
        }
    }

    /**
     * 清除cacheDir
     */
    public void clear() {
        // Deletes the files in cacheDir; cacheDir itself is kept.
        clearCache();
    }

    /**
     * 加载新图片
     */
    public Bitmap loadBitmap(final ImageView imageView, final String imageURL,
            final ImageCallBack imageCallBack) {
        // A second request for a URL still downloading returns null; its callback waits for the
        // running download and gets the same bitmap.
        if (sDownloadingSet.contains(imageURL)) {
            Log.i("AsyncImageLoader", "###该图片正在下载，不能重复下载！");
            // Entries are keyed by ImageView, so a view that asks twice during one download keeps
            // only its last callback. If the first requester's view asks again, it is called
            // twice: once as the first caller and once from this map.
            sWaitingMap.get(imageURL).put(imageView, imageCallBack);
            return null;
        }
        Bitmap bitmap = impl.getBitmapFromMemory(imageURL);// 先从内存缓存中获取
        if (bitmap == null) { // 若没有
            // The URL is marked before submit so repeat calls wait for this download until the
            // posted callback removes it.
            sDownloadingSet.add(imageURL);
            sWaitingMap.put(imageURL, new HashMap<ImageView, ImageCallBack>());
            // 用线程池去下载图片
            sExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = impl.getBitmapFromUrl(imageURL); // 再真正从url下载
                    handler.post(new Runnable() {
                        // 这里才是真正的更新界面
                        @Override
                        public void run() {

                            // Whatever getBitmapFromUrl returns, including null, is passed
                            // unchanged to the first caller and to every waiting callback.
                            if (imageCallBack != null) {
                                imageCallBack.imageLoad(imageView, bitmap);
                            }
                            HashMap<ImageView, ImageCallBack> waiting = sWaitingMap.remove(imageURL);
                            if (waiting != null) {
                                for (Map.Entry<ImageView, ImageCallBack> entry : waiting.entrySet()) {
                                    if (entry.getValue() != null) {
                                        entry.getValue().imageLoad(entry.getKey(), bitmap);
                                    }
                                }
                            }
                            // Removal happens after the callbacks on the handler thread, so the URL
                            // stays marked until the UI updates are done.
                            sDownloadingSet.remove(imageURL); // 更新结束，移除下载项
                        }
                    });
                }
            });

            return null;
        }
        return bitmap;
    }

    /**
     * 清除缓存目录中的所有文件
     */
    public static void checkImageCache() {
        clearCache();
    }

    /***
     * 保存图片
     * 
     * @param key
     * @param driPth
     */
    public static boolean save(String key, String driPth) {
        boolean b = false;
        // Only a bitmap already in memory can be saved. Otherwise a short toast is shown (0 is
        // Toast.LENGTH_SHORT) and false is returned.
        Bitmap bitmap = impl.getBitmapFromMemory(key);
        if (bitmap == null) {
            Toast.makeText(
                    AppApplication.getIns().getApplicationContext(),
                    "图片还未下载完成！", 0)
                    .show();
        } else {
            // The name is the 32-character hex MD5 of the key plus .jpg. The same key therefore
            // always maps to the same file, and a second save only reports that it already exists.
            String imgName = getMD5Str(key) + ".jpg";
            File file = new File(driPth + "/" + imgName);
            if (file.exists()) {
                Toast.makeText(
                        AppApplication.getIns().getApplicationContext(),
                        "图片已保存！", 0)
                        .show();
            } else {
                File newFile = new File(driPth);
                if (!newFile.exists()) {
                    newFile.mkdirs();
                }
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The bitmap goes to MediaStore (the gallery) under imgName as its title. A copy
                // is also written to driPth, which the existence check above reads.
                MediaStore.Images.Media.insertImage(AppApplication
                        .getIns()
                        .getApplicationContext()
                        .getContentResolver(), bitmap, imgName, "");
                // true means the bitmap was in memory and no file of that name existed, so a new
                // save was attempted.
                b = true;
            }
        }
        return b;
    }

    /**
     * 生成字符串的MD5值
     */
    private static String getMD5Str(String str) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException caught!");
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        byte[] byteArray = messageDigest.digest();
        StringBuffer md5StrBuff = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            // Integer.toHexString drops leading zeros, so one-digit values get a 0 prefix: byte
            // 0x0A gives a, padded to 0a. Each of the 16 bytes thus adds two characters, making
            // the result 32 long.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(
                        Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }
        return md5StrBuff.toString();
    }

    /**
     * 清除缓存
     */
    private static void clearCache() {
        // Only top-level entries are deleted; File.delete fails on non-empty subdirectories, which
        // remain. A null listing from a missing or unreadable directory ends the call.
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

}
