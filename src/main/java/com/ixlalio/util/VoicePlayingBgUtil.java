/*
 * Animates a voice-playing icon by cycling three drawables on an ImageView every 500 ms.
 * setImageView must be called before voicePlay, or nothing is scheduled. Ticks run on one Timer
 * thread, and each frame change is posted through the caller's Handler so the view is updated on
 * that handler's thread. stopPlay cancels the task and sets the last drawable on the view that is
 * current at that moment.
 */
package com.ixlalio.util;

import android.os.Handler;
import android.widget.ImageView;

import com.ixlalio.R;

import java.util.Timer;
import java.util.TimerTask;

public class VoicePlayingBgUtil {
    private Handler handler;
    private ImageView imageView;
    private ImageView lastImg;
    private int frame;
    private Timer timer = new Timer();
    private TimerTask timerTask;
    private int[] collectVoiceBg = {
            R.drawable.voice_animation1,
            R.drawable.voice_animation2,
            R.drawable.voice_animation3
    };
    /**
     * 传入handler主要是用于处理ui更新
     *
     * @param handler 主线程handler
     */
    public VoicePlayingBgUtil(Handler handler) {
        this.handler = handler;
    }

    public void voicePlay() {
        if (imageView != null) {
            frame = 0;
            // A play started again replaces the running animation.
            if (timerTask != null) {
                timerTask.cancel();
            }
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (imageView != null) {
                        // The frame count wraps through the three drawables; for example, frame 4
                        // gives index 1, voice_animation2.
                        changeBg(collectVoiceBg[frame % 3], false);
                        frame++;
                    }
                }
            };
            // The first frame is shown right away, then every 500 ms, until the task is cancelled.
            timer.schedule(timerTask, 0, 500);
        }
    }

    public void stopPlay() {
        // The stop frame goes to lastImg, so a setImageView call made before the posted runnable
        // runs does not redirect it.
        lastImg = imageView;
        if (lastImg != null) {
            changeBg(R.drawable.voice_animation3, true);
            if (timerTask != null) {
                timerTask.cancel();
            }
        }
    }
    private void changeBg(final int id, final boolean isStop) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isStop) {
                    // isStop selects which field is read when the runnable runs, not when it is
                    // posted.
                    lastImg.setImageResource(id);
                } else {
                    imageView.setImageResource(id);
                }
            }
        });
    }
    /**
     * 设置播放动画的控件
     *
     * @param imageView 显示动画的控件
     */
    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }
}
