/*
 * Records voice clips with a hold-to-talk button and lists each saved clip as a tappable row that
 * plays it back. Pressing the button shows a microphone popup and starts AudioRecoderUtils.
 * Releasing it either stops and saves or, after an upward slide, cancels. While recording, the
 * utility's onUpdate callback drives the popup's icon and seconds counter. Its onStop callback
 * receives the file path and appends a playback row to ll.
 */
package com.ixlalio.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlalio.R;
import com.ixlalio.util.AudioRecoderUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class RecordAudio extends FinalActivity{
    @ViewInject(id = R.id.rlRecordAudio)
    LinearLayout rl;
    @ViewInject(id = R.id.llRecordAudio)
    LinearLayout ll;
    @ViewInject(id = R.id.btnRecord)
    Button btn;
    AudioRecoderUtils recoderUtils;
    private PopupWindow popupWindow;
    private View pop_view;
    private ImageView imgRecord;
    private TextView tvTime;
    /**
     * Touch coordinates of the press and the release; only the y values decide whether to cancel.
     */
    float x1=0f,x2=0f;
    float y1=0f,y2=0f;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.record_audio);
        initView();
    }
    private void initView(){
        // The popup content is inflated once and reused for every recording.
        pop_view = View.inflate(this, R.layout.layout_microphone, null);
        popupWindow = new PopupWindow(pop_view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        imgRecord = (ImageView) pop_view.findViewById(R.id.imgRecord);
        tvTime = (TextView) pop_view.findViewById(R.id.tvRecordTime);
        recoderUtils=new AudioRecoderUtils();
        recoderUtils.setonAudioStatusUpdateListener(new AudioRecoderUtils.onAudioStatusUpdateListener() {
            @Override
            public void onUpdate(double db, long time) {
                // A level of 50 or more shows the record2 image and anything below shows record1,
                // so the icon follows loudness.
                if(db >= 50){
                    imgRecord.setImageDrawable(getResources().getDrawable(R.drawable.record2));
                } else {
                    imgRecord.setImageDrawable(getResources().getDrawable(R.drawable.record1));
                }
                // time is in milliseconds and integer division drops the remainder, so 3500 shows
                // "3".
                tvTime.setText(""+time /1000);
            }
            @Override
            public void onStop(final String filePath) {
                // One row per saved clip, appended below earlier ones; rows are never removed
                // here.
                TextView textView=new TextView(ll.getContext());
                textView.setText("点击播放");
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(10,10,10,10);
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(10,10,10,10);
                textView.setBackgroundColor(getResources().getColor(R.color.white));
                ll.addView(textView);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The path passed to onStop is parsed as a Uri for MediaPlayer.create.
                        Uri uri=Uri.parse(filePath);
                        // Each tap creates a new player for the file, released once it has played;
                        // a file that can't be played gives none.
                        MediaPlayer mPlayer=MediaPlayer.create(RecordAudio.this,uri);
                        if (mPlayer == null) {
                            return;
                        }
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        mPlayer.setLooping(false);
                        mPlayer.start();
                    }
                });
            }
        });
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        x1 = event.getX();
                        y1 = event.getY();
                        // Centered over rl with no offset.
                        popupWindow.showAtLocation(rl, Gravity.CENTER, 0, 0);
                        btn.setText("松开保存,上滑取消");
                        recoderUtils.startRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                        x2 = event.getX();
                        y2 = event.getY();
                        // Sliding up by more than 50px cancels the recording
                        if (y1 - y2 > 50) {
                            Toast.makeText(RecordAudio.this, "向上滑", Toast.LENGTH_SHORT).show();
                            recoderUtils.cancelRecord();
                        } else {
                            recoderUtils.stopRecord();
                        }
                        // Dismissed after both cancel and save, and the button label is reset.
                        popupWindow.dismiss();
                        btn.setText("按住说话");
                        break;
                }
                // Returning true consumes every touch event. Consuming ACTION_DOWN is what makes
                // the later ACTION_UP arrive here, and the button's own click handling never runs.
                return true;
            }
        });
    }
}
