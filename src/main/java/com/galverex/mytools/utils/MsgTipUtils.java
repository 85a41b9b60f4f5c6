/*
 * Plays an alert sound, vibrates, or both, depending on flags read from PrinoTroGlobal's setup
 * info. check_MsgTip gates both actions on the notification flag and starts each enabled action on
 * its own new thread, so the caller never waits. Failures inside those threads are printed and
 * swallowed, so the caller gets no error back.
 */
package com.galverex.mytools.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.prinotro.www.PrinoTroGlobal;

import java.io.IOException;

public class MsgTipUtils {


    /***
     * 提示消息音
     *
     * @param context
     */
    public static void check_MsgTip(Context context) {
        // Audio and vibration are checked separately, so both, either or neither may run, but only
        // while notifications are on.
        if (PrinoTroGlobal.getSetupInfo().isNotificationmsg()) {
            //音频
            if (PrinoTroGlobal.getSetupInfo().isAudio()) {
                // The sound is loaded by name from the app's assets.
                startPlaying(context, "didi.wav");

            }
            //震动
            if (PrinoTroGlobal.getSetupInfo().isVibration()) {
                startVibrate(context);
            }

        }


    }


    /***
     *  启动震动
     * @param context
     */
    private static void startVibrate(final Context context) {
        Thread thread = new Thread() {
            public void run() {
                try {
                    Vibrator vibrator = (Vibrator) context
                            .getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrates for 500 milliseconds; a null service or a failing call lands in the
                    // catch below.
                    vibrator.vibrate(500);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }

    private static void startPlaying(final Context context,
                                     final String audioFile) {
        Thread thread = new Thread() {
            public void run() {
                try {
                    // Created before the inner try, so the inner catch can release it if setup
                    // fails.
                    final MediaPlayer player = new MediaPlayer();
                    try {
                        AssetFileDescriptor afd = context.getAssets().openFd(
                                audioFile);
                        try {
                            // The asset descriptor can point into a larger file, so the offset and
                            // length limit playback to this asset alone.
                            player.setDataSource(afd.getFileDescriptor(),
                                    afd.getStartOffset(), afd.getLength());
                        } finally {
                            // Closing in finally frees the descriptor even when setDataSource
                            // throws.
                            afd.close();
                        }

                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {

                                try {

                                    player.stop();
                                    player.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        // prepare blocks until the player is ready, and start must follow it.
                        player.prepare();
                        player.start();

                    } catch (Exception e) {
                        e.printStackTrace();
                        player.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }


}
