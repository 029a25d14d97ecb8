/*
 * Turns device orientation readings into a bubble-level display. The activity listens for
 * orientation events only while visible, between onResume and onPause. Each event maps roll
 * (values[2]) to a horizontal bubble offset and pitch (values[1]) to a vertical one, both clamped
 * to the room left between the background image and the bubble image. The resulting position goes
 * to isContain, and the background picture is swapped to one of three drawables depending on
 * whether the bubble sits in the centre or against an edge. Two labels show the raw angles.
 */
package com.example.myerrortopic;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class shuiping extends Activity implements SensorEventListener {
    /**
     * Pitch range in degrees for the full vertical travel; beyond plus or minus 20 the bubble is
     * pinned to an edge.
     */
    private final int MAX_ANGLE = 20; // 移动的最大角度
    /**
     * Roll range for horizontal travel, so plus or minus 10 degrees already reaches an edge.
     */
    private final int MAX_ANGLE_y = 10; // 移动的最大角度
    private SensorManager mSensorManager;
    private ImageView img_photo;
    private ImageView img_dian;
    private TextView TV_Z;
    private TextView TV_Y;
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.shuiping);
                TV_Y=findViewById(R.id.tv_shuiping_Y);
                TV_Z=findViewById(R.id.tv_shuiping_Z);
                // The labels stay hidden until the first sensor event fills them in.
                TV_Y.setVisibility(View.INVISIBLE);
                TV_Z.setVisibility(View.INVISIBLE);
                img_photo = findViewById( R.id.img_shuiping_photo);
        img_dian = findViewById(R.id.img_shuiping_dian );
                mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            }
            @Override
            protected void onResume() {
                super.onResume();
                // Listening only between onResume and onPause stops updates while the activity is
                // off screen; SENSOR_DELAY_GAME gives a fast event rate.
                mSensorManager.registerListener (this,mSensorManager.getDefaultSensor
                (Sensor.TYPE_ORIENTATION),SensorManager.SENSOR_DELAY_GAME);
             }
            @Override
            protected void onPause() {
                mSensorManager.unregisterListener( this);
                super.onPause();
    }
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
            @Override
            public void onSensorChanged(SensorEvent event) {
                float[] values = event.values;
                int sensorType = event.sensor.getType();
                // 背景图和水泡最大的移动距离
                int widthMax = img_photo.getWidth() - img_dian.getWidth();
                // Before layout the views report zero size, so both maxima are 0 and the bubble
                // ends up at 0,0.
                int heightMax = img_photo.getHeight() - img_dian.getHeight();

                // 水平时水泡在中心
                int x = widthMax / 2;
                int y = heightMax / 2;
                 switch (sensorType) {

                    case Sensor.TYPE_ORIENTATION:
                            // A positive roll moves x left of centre. Example: widthMax 200 and
                            // valueZ 5 give 100 - 100*5/10 = 50; the compound assignment truncates
                            // the float result back to int.
                            float valueZ = values[2];
                            if (Math.abs(valueZ) <= MAX_ANGLE_y) {
                                x -= widthMax / 2 * (valueZ) / MAX_ANGLE_y;
                                TV_Z.setVisibility(View.VISIBLE);
                                TV_Z.setText("Z:"+valueZ);
                            } else if (valueZ > MAX_ANGLE_y) {
                                // Past +10 degrees the bubble is pinned to the left edge, and past
                                // -10 to the right edge.
                                x = 0;
                                TV_Z.setText("Z:"+valueZ);
                                TV_Z.setVisibility(View.VISIBLE);
                            } else {
                                x = widthMax;
                                TV_Z.setText("Z:"+valueZ);
                                TV_Z.setVisibility(View.VISIBLE);
                            }
                        // Pitch moves y the other way. Example: heightMax 100 and valueY 10 give
                        // 50 + 50*10/20 = 75; above +20 y pins to heightMax, below -20 to 0.
                        float valueY = values[1];
                        if (Math.abs(valueY) <= MAX_ANGLE) {
                            y += heightMax / 2 * (valueY) / MAX_ANGLE;
                            TV_Y.setText("Y:"+valueY);
                            TV_Y.setVisibility(View.VISIBLE);
                        } else if (valueY > MAX_ANGLE) {
                            y = heightMax;
                            TV_Y.setText("Y:"+valueY);
                            TV_Y.setVisibility(View.VISIBLE);
                        }  else  {
                            y = 0;
                            TV_Y.setText("Y:"+valueY);
                            TV_Y.setVisibility(View.VISIBLE);
                        }
                        // 如果水泡到达中心,换中心图片
                        if (isContain(x, y)) {
                            img_photo.setImageResource(R.drawable.photocorpb);
                        } else {
                            // 水泡贴边时显示另一张图片
                            if((x==0)||(y==0)) {
                                // Either coordinate at 0 selects this picture; being pinned at
                                // widthMax or heightMax falls through to the other one.
                                img_photo.setImageResource(R.drawable.photocorpb_bad);
                            }else{
                                img_photo.setImageResource(R.drawable.photocorpb_bad_2);

                            };
                        }
                        break;
                    default:
                        break;
                }

            }
            /**
             * 检查水泡是否在中心位置内
             */
            private boolean isContain(int x, int y) {
                // Compares centres: the bubble's centre is its top-left offset plus half its size,
                // and the background's centre is half its own size.
                int bubbleCx = x + img_dian.getWidth() / 2;
                int bubbleCy = y + img_dian.getHeight() / 2;
                int backCx = img_photo.getWidth() / 2;
                int backCy = img_photo.getHeight() / 2;
                // 水泡中心与背景中心的距离
                double distance = Math.sqrt((bubbleCx - backCx) * (bubbleCx - backCx) +
                        (bubbleCy - backCy) * (bubbleCy - backCy));
                // The limit is half the horizontal travel. Example: a photo 240 wide and a bubble
                // 40 wide give limit 100. x 100 with y centred gives distance 0 (true), while x 0
                // gives distance 100, which is not below 100 (false). With unmeasured views the
                // limit is 0, so this is always false.
                if (distance < (img_photo.getWidth() - img_dian.getWidth()) / 2) {
                    return true;
                } else {
                    return false;
                }
            }
}
