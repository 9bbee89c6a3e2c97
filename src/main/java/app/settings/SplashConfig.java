/*
 * Decides whether a splash ad may show, spacing showings at least delaySeconds apart. shouldShow
 * only reads the last-shown time; the caller must call recordShown after each showing, or the
 * spacing never starts.
 */
package app.settings;

import ads.AdConfig;
import app.log.Logger;
import app.utils.RandomUtil;

public class SplashConfig {
    /**
     * Epoch seconds of the last showing, or -1 if none yet. Being static, it is shared by every
     * instance.
     */
    private static long lastShownTime = -1;
    private int delaySeconds=30;
    private int second=0;
    public SplashConfig(){

    }
    public SplashConfig(int delaySeconds,int second) {
        this.delaySeconds = delaySeconds;
        this.second = second;
    }

    public void parse(String text){
        if(text==null || text.split("\\|").length==0 )return;
        try{
            String[] config = text.split("\\|");
            this.delaySeconds = Integer.parseInt(config[0]);
            this.second = Integer.parseInt(config[1]);
        }
        catch (Exception ex){
            Logger.error(ex.toString());
        }
    }

    /**
     * second plays no part in the timing and only feeds this check.
     */
    public boolean isSecondValid() {
        return RandomUtil.chance(second);
    }
    /**
     * 是否展示闪屏广告
     *
     * @return true:展示
     */
    public boolean shouldShow() {
        if (!AdConfig.enabled) return false;
        // Before the first recordShown the answer is yes.
        if (lastShownTime == -1) return true;

        Logger.debug("splashCondition:"+delaySeconds);
        // Example: with delaySeconds 30 and a showing recorded at second 1000, a check at 1020
        // gives 20 and false, and one at 1030 gives true.
        if ((System.currentTimeMillis()/1000 - lastShownTime) >= delaySeconds) {
            Logger.debug("splashCondition:time is show");
            return true;
        } else {
            Logger.debug("splashCondition:time not show");
            return false;
        }
    }

    /**
     * 记录闪屏广告最后显示时间
     */
    public void recordShown() {
        Logger.debug("splashCondition:"+"saveTimeShowSplashAd");
        lastShownTime = System.currentTimeMillis()/1000;
    }

    @Override
    public String toString() {
        return delaySeconds+"|"+second;
    }
}
