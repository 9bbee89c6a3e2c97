/*
 * Four integers parsed from pipe-separated text. third and fourth are tested through
 * RandomUtil.chance; first and second are only stored here.
 */
package app.settings;

import app.log.Logger;
import app.utils.RandomUtil;

public class ThresholdConfig {
    public int first=1;
    public int second=1;
    public int third=100;
    public int fourth=100;
    public ThresholdConfig(){

    }

    /**
     * fourth stays 100.
     */
    public ThresholdConfig(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public void parse(String text){
        if(text==null || text.split("\\|").length==0 )return;
        try{
            String[] config = text.split("\\|");
            // Each part is guarded by the length, so shorter text updates only the leading fields:
            // 5|6 sets first and second and leaves third and fourth. A non-number still aborts the
            // rest, so 5|x|7 sets only first.
            int length = config.length;
            if (length>0){
                this.first = Integer.parseInt(config[0]);
            }
            if (length>1){
                this.second = Integer.parseInt(config[1]);
            }
            if (length>2){
                this.third = Integer.parseInt(config[2]);
            }
            if (length>3){
                this.fourth = Integer.parseInt(config[3]);
            }

        }
        catch (Exception ex){
            Logger.error(ex.toString());
        }
    }

    public boolean isThirdValid() {
        return RandomUtil.chance(third);
    }
    public boolean isFourthValid() {
        return RandomUtil.chance(fourth);
    }


    @Override
    public String toString() {
        return first+"|"+second+"|"+third;
    }
}
