/*
 * Two-integer setting read from text like 30|2 and written back in that form. isActive draws its
 * random answer from first; second is only stored and serialized here.
 */
package app.settings;

import ads.AdConfig;
import app.log.Logger;
import app.utils.RandomUtil;

public class PairConfig {
    public int first = 0;
    public int second = 1;
    public PairConfig(){

    }

    public PairConfig(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public void parse(String text){
        // Parsing stops at the first bad or missing part and keeps the values set before it. For
        // example, 5 alone sets first, then logs the index error and leaves second as it was.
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
    /**
     * Tests first; it returns false whenever AdConfig.enabled is off.
     */
    public boolean isActive(){
        if(!AdConfig.enabled)return false;
        return RandomUtil.chance(first);
    }

    @Override
    public String toString() {
        return first+"|"+second;
    }
}
