// Stand-in for the capture SDK's camera preview and video recorder (camera hardware, not on this host): it records
// nothing and says so, reporting NO_CAMERA to its listener; the picture and video records are plain holders.
package com.didi.safety.god.ui;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class GLSurfaceRecorder {

    public interface RecordListener {
        void onRecordFinish(PicInfo picInfo, VideoInfo videoInfo, ImageDetector.DetectionResult result);
    }

    public static class PicInfo {
        public File path;
        public int x1;
        public int y1;
        public int x2;
        public int y2;
        public float quality;
        public float bscore;
        public float rscore;
        public boolean noGoodQ3Times;

        public boolean isXYValid() {
            return x1 >= 0 && y1 >= 0 && x2 > x1 && y2 > y1;
        }

        public String getStatsInfo() {
            return "q=" + quality + ", b=" + bscore + ", r=" + rscore + ", box=" + x1 + "," + y1 + "," + x2 + "," + y2;
        }
    }

    public static class VideoInfo {
        private final File videoFile;

        public VideoInfo(File videoFile) {
            this.videoFile = videoFile;
        }

        public File getVideoFile() {
            return videoFile;
        }
    }

    private final Context context;

    public GLSurfaceRecorder(Context context) {
        this.context = context;
    }

    public void startRecord(RecordListener listener) {
        Log.i("GLSurfaceRecorder", "no camera on this host: nothing recorded (" + context.getPackageName() + ")");
        listener.onRecordFinish(null, null, ImageDetector.DetectionResult.NO_CAMERA);
    }

    public void stopRecord() {
    }
}
