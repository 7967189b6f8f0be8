/*
 * Provides file helpers. copyAssetsToDst copies an asset file, or a whole asset directory tree, to
 * a destination path on background threads. The other two methods ignore their inputs:
 * readFile2List returns a new empty list and writeToFileChoosePath does nothing.
 */
package com.didi.flp.utils;

import android.content.Context;

import com.didiglobal.booster.instrument.ShadowThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class FileUtils {
    /**
     * 始终返回空的ArrayList
     */
    public static ArrayList<String> readFile2List(String filePath) {
        ArrayList<String> resultList = new ArrayList<>();
        return resultList;
    }

    /**
     * 在子线程中把assets下的文件或目录拷贝到dstPath
     */
    public static void copyAssetsToDst(final Context context, final String srcPath, final String dstPath){
        ShadowThread.setThreadName(new Thread(new Runnable() {
            @Override
            public void run(){
                try {
                    String fileNames[] = context.getAssets().list(srcPath);//获取assets目录下的所有文件及目录名
                    // AssetManager.list returns an empty array for a plain file, so a non-empty
                    // listing means a directory; an empty directory falls into the file branch,
                    // where open fails silently.
                    if(fileNames.length > 0){//如果是目录
                        File file = new File(dstPath);
                        if(!file.exists()){
                            file.mkdirs();
                        }
                        for(String fileName : fileNames){
                            // An empty srcPath stands for the assets root, whose entries need no
                            // separator prefix; otherwise "a" and entry "b" become "a/b".
                            if(!srcPath.equals("")){//srcPath若assets文件夹下的子文件夹
                                copyAssetsToDst(context, srcPath + File.separator + fileName, dstPath + File.separator + fileName);
                            }else {//basePath为assets文件夹
                                copyAssetsToDst(context, fileName, dstPath + File.separator + fileName);
                            }
                        }
                    }else {//如果是文件
                        File outFile = new File(dstPath);
                        // try-with-resources closes both streams even when a read or write throws;
                        // an existing destination file is overwritten.
                        try (InputStream inputStream = context.getAssets().open(srcPath);
                             FileOutputStream fileOutputStream = new FileOutputStream(outFile)) {
                        byte[] buffer = new byte[1024];
                        int byteCount=0;
                        while((byteCount = inputStream.read(buffer))!=-1) {//循环从输入流读取buffer字节
                            fileOutputStream.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                        }
                        fileOutputStream.flush();//刷新缓冲区
                        }
                    }
                } catch (Exception e) {
                }
            }
        }, "\u200bcom.didi.flp.utils.FileUtils"), "\u200bcom.didi.flp.utils.FileUtils").start();
    }

    public static void writeToFileChoosePath(String fileName, String features, String path) {
    }
}
