package com.obrevex.gamescript.manager;

import util.DimensionUtil;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.MotionEvent;

import com.obrevex.gamescript.bean.ClickPointBean;
import com.obrevex.gamescript.bean.PlantBean;

import java.util.List;

public class PlantPlayManager {

    private static final PlantPlayManager mManager = new PlantPlayManager();

    public static PlantPlayManager get() {
        return mManager;
    }

    private final Handler mHandler = new Handler();
    private float mOffset = 0;
    private volatile boolean mIsRunning = false;

    public float getOffset() {
        return mOffset;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public void playPlant(Activity activity, PlantBean plant) {
        if (plant != null) {
            if (mOffset == 0) {
                mOffset = DimensionUtil.dp(activity, 13.0F);
            }
            mIsRunning = true;
            new PlantTask().execute(activity, plant);
        }
    }

    public void stopPlant() {
        mIsRunning = false;
    }

    public class PlantTask extends AsyncTask<Object, Void, Void> {

        public void sleep(long time) {
            try {
                Thread.sleep(time);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        public native MotionEvent getObtain(int action, float x, float y);

        public native void doPlayPlant(Activity activity, ClickPointBean clickPoint);

        public native void click(Activity activity, ClickPointBean clickPoint);

        @Override
        public Void doInBackground(Object... objects) {
            PlantBean plant = (PlantBean) objects[1];
            long repeat = plant.repeat == 0 ? Long.MAX_VALUE : plant.repeat;
            for (int i = 0; i < repeat && mIsRunning; i++) {
                playPlantOnce((Activity) objects[0], plant.clickPointBeans);
                if (mIsRunning) {
                    try {
                        Thread.sleep(plant.interval);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
            mIsRunning = false;
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        private void playPlantOnce(Activity activity, List<ClickPointBean> plantPoints) {
            if (plantPoints != null && plantPoints.size() > 0) {
                for (ClickPointBean point : plantPoints) {
                    if (point != null) {
                        if (mIsRunning) {
                            if (point.repeat > 1) {
                                for (int j = 0; j < point.repeat && mIsRunning; j++) {
                                    doPlayPlant(activity, point);
                                    if (mIsRunning) {
                                        try {
                                            Thread.sleep(point.interval);
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            } else {
                                doPlayPlant(activity, point);
                            }
                        } else {
                            break;
                        }
                    }
                }
            } else {
                mIsRunning = false;
            }
        }
    }
}
