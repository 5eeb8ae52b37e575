package plan;

import util.DataCache;
import util.LogUtil;
import util.DisplayUtil;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.obrevex.gamescript.bean.ClickPointBean;
import com.obrevex.gamescript.bean.PlantBean;
import com.obrevex.gamescript.bean.PlantNameBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PlantManager {
    public static final String NAME_KEY = PlantManager.class.getSimpleName() + "namekey";
    public static final PlantManager INSTANCE = new PlantManager();
    public static final String PLAN_PREFIX = "AAAA";
    public PlantBean currentPlant;

    public static PlantManager getInstance() {
        return INSTANCE;
    }

    public void addCenterClickPoint(Activity activity) {
        int pointNum = getClickPoints().size() + 1;
        ClickPointBean clickPointBean = new ClickPointBean();
        clickPointBean.pointX = DisplayUtil.getScreenWidth(activity) / 2f;
        clickPointBean.pointY = DisplayUtil.getScreenHeight(activity) / 2f;
        clickPointBean.duration = 75;
        clickPointBean.interval = 1000;
        clickPointBean.num = pointNum;
        clickPointBean.repeat = 1;
        ClickPointViewManager.getInstance().showClickPoint(activity, clickPointBean);
        addClickPoint(clickPointBean);

    }

    public List<ClickPointBean> getClickPoints() {
        if (currentPlant == null) return new ArrayList<>();
        return currentPlant.clickPointBeans;
    }

    public String getCurrentPlantName() {
        if (currentPlant == null) return "";
        return currentPlant.plantName;
    }

    public void removeClickPoint(ClickPointBean clickPointBean) {
        try {
            currentPlant.clickPointBeans.remove(clickPointBean);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void saveCurrentPlant(Context context) {
        if (currentPlant != null) {
            DataCache.getInstance(context).put(currentPlant.plantName, currentPlant);
            boolean plantNameIsNew = true;
            List<PlantNameBean> plantNameBeans = getPlantNames(context);
            for (PlantNameBean plantNameBean : plantNameBeans) {
                if (TextUtils.equals(plantNameBean.plantName, currentPlant.plantName)) {
                    plantNameIsNew = false;
                    break;
                }
            }
            if (plantNameIsNew) {
                plantNameBeans.add(new PlantNameBean(currentPlant.plantName, currentPlant.num));
                DataCache.getInstance(context).put(NAME_KEY, plantNameBeans);
            }
        }
    }

    public void deletePlant(Context context, String plantName) {
        try {
            if (TextUtils.equals(plantName, getCurrentPlantName())) {
                currentPlant = null;
            }
            DataCache.getInstance(context).remove(plantName);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        List<PlantNameBean> plantNameBeans = getPlantNames(context);
        for (PlantNameBean plantNameBean : plantNameBeans) {
            if (TextUtils.equals(plantNameBean.plantName, plantName)) {
                plantNameBeans.remove(plantNameBean);
                break;
            }
        }
        savePlantNames(context, plantNameBeans);
        PlanNotifier.get().notifyRemoved(new PlantNameBean(plantName, 0));
    }

    public PlantBean getCurrentPlant() {
        return currentPlant;
    }

    public void setCurrentPlant(PlantBean currentPlant) {
        this.currentPlant = currentPlant;
    }

    public void addClickPoint(ClickPointBean clickPointBean) {
        if (currentPlant != null) {
            currentPlant.clickPointBeans.add(clickPointBean);
        }
    }

    public void renamePlant(Context context, String newPlantName, String oldPlantName, int plantNum) {
        PlantBean storedPlant = loadPlant(context, oldPlantName);
        DataCache.getInstance(context).remove(oldPlantName);
        currentPlant.plantName = newPlantName;
        if (storedPlant != null) {
            storedPlant.plantName = newPlantName;
            DataCache.getInstance(context).put(newPlantName, storedPlant);
        }
        List<PlantNameBean> plantNameBeans = (List<PlantNameBean>) DataCache.getInstance(context).get(NAME_KEY);
        if (plantNameBeans == null) {
            plantNameBeans = new ArrayList<>();
        }
        for (PlantNameBean plantNameBean : plantNameBeans) {
            if (TextUtils.equals(plantNameBean.plantName, oldPlantName)) {
                plantNameBean.plantName = newPlantName;
            }
        }
        if(plantNameBeans.size()==0){
            plantNameBeans.add(new PlantNameBean(newPlantName,plantNum));
        }
        DataCache.getInstance(context).put(NAME_KEY, plantNameBeans);
    }


    public List<PlantNameBean> getPlantNames(Context context) {
        List<PlantNameBean> plantNames = new ArrayList<>();
        try {
            plantNames.addAll((Collection<PlantNameBean>) DataCache.getInstance(context).get(NAME_KEY));
            for (PlantNameBean bean : plantNames) {
                LogUtil.log("getPlantNames = " + bean.num + "  :  " + bean.plantName);
            }
        } catch (Throwable e) {

        }
        return plantNames;
    }


    public void savePlantNames(Context context, List<PlantNameBean> plantNames) {
        DataCache.getInstance(context).put(NAME_KEY, plantNames);
    }

    public boolean hasDuplicateName(Context context, int currentNum, String newName) {
        List<PlantNameBean> plantNameBeans = getPlantNames(context);
        for (PlantNameBean plantNameBean : plantNameBeans) {
            if (plantNameBean.plantName.equals(newName) && plantNameBean.num != currentNum) {
                return true;
            }
        }
        return false;
    }

    public PlantBean createPlant(Context context) {
        PlantBean plant = new PlantBean();
        plant.clickPointBeans = new ArrayList<>();
        List<PlantNameBean> plantNameBeans = getPlantNames(context);
        int planNum = 1;
        for (PlantNameBean plantNameBean : plantNameBeans) {
            planNum = Math.max(planNum, plantNameBean.num + 1);
        }
        while (hasDuplicateName(context, planNum, "默认方案" + planNum)) {
            planNum++;
        }
        plant.plantName = "默认方案" + planNum;
        plant.interval = 1000;
        plant.repeat = 0;
        plant.num = planNum;
        currentPlant = plant;
        return plant;
    }

    public PlantBean loadPlant(Context context, String plantName) {
        return (PlantBean) DataCache.getInstance(context).get(plantName);
    }
}
