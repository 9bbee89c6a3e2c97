/*
 * Two integers parsed from text like 40|20, each turned into a random yes-or-no answer through
 * RandomUtil.chance. isActive is also gated by the global AdConfig.enabled flag.
 */
package app.settings;

import ads.AdConfig;
import app.log.Logger;
import app.utils.RandomUtil;

public class IntPairConfig {
    public int first = 0;
    public int second = 0;
    public IntPairConfig(){

    }

    public IntPairConfig(int first,int second){
        this.first = first;
        this.second = second;
    }

    public void parse(String text){
        // A bad or missing part is logged and stops parsing, and fields already set keep their new
        // values; 7|x sets first to 7 and leaves second.
        if(text==null || text.split("\\|").length==0 )return;
        try{
            String[] config = text.split("\\|");
            this.first = Integer.parseInt(config[0]);
            this.second = Integer.parseInt(config[1]);
        }
        catch (Exception ex){
            Logger.error(ex.toString());
        }
    }
    public boolean isSecondActive(){
        return RandomUtil.chance(second);
    }

    @Override
    public String toString() {
        return first+"|"+second;
    }
    public boolean isActive(){
        // With ads disabled this returns false without consulting RandomUtil.
        if(!AdConfig.enabled)return false;
        return RandomUtil.chance(first);
    }
}
