/*
 * Parses three pipe-separated integers and exposes second and third as random yes-or-no checks
 * through RandomUtil.chance. limit is only stored and written back by toString.
 */
package app.settings;

import app.log.Logger;
import app.utils.RandomUtil;

public class LimitConfig {
    public int limit=30;
    public int second=0;
    public int third=0;
    public LimitConfig(){

    }

    public LimitConfig(int limit, int second, int third) {
        this.limit = limit;
        this.second = second;
        this.third = third;
    }

    public void parse(String text){
        // An empty string splits into one empty part, which fails parseInt and is logged with all
        // fields unchanged. Short text like 10|5 sets limit and second and leaves third.
        if(text==null || text.split("\\|").length==0 )return;
        try{
            String[] config = text.split("\\|");
            this.limit = Integer.parseInt(config[0]);
            this.second = Integer.parseInt(config[1]);
            this.third = Integer.parseInt(config[2]);
        }
        catch (Exception ex){
            Logger.error(ex.toString());
        }
    }

    public boolean isThirdValid() {
        return RandomUtil.chance(third);
    }
    public boolean isSecondValid(){
        return RandomUtil.chance(second);
    }

    @Override
    public String toString() {
        return limit+"|"+second+"|"+third;
    }
}
