/*
 * Holds three integers parsed from pipe-separated text such as 50|10|0, and passes level to
 * RandomUtil.chance for a yes-or-no answer; toString writes the same format.
 */
package app.settings;

import app.log.Logger;
import app.utils.RandomUtil;

public class ControlConfig {
    private int level =100;
    public int second =30;
    public int third=0;

    public void parse(String text){
        // Text made only of pipes splits into zero parts and is ignored. Fields are set in order,
        // so 50|10 sets level and second, then the missing third part throws and is logged,
        // leaving third unchanged.
        if(text==null || text.split("\\|").length==0 )return;
        try{
            String[] config = text.split("\\|");
            this.level = Integer.parseInt(config[0]);
            this.second = Integer.parseInt(config[1]);
            this.third = Integer.parseInt(config[2]);
        }
        catch (Exception ex){
            Logger.error(ex.toString());
        }
    }

    public boolean isLevelValid() {
        return RandomUtil.chance(level);
    }

    @Override
    public String toString() {
        return level +"|"+second+"|"+third;
    }

}
