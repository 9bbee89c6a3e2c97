/*
 * Combines a counter-based cadence with random checks. tick advances a counter, isDue reports
 * whether the counter is a multiple of interval, and limit and threshold feed RandomUtil.chance.
 * The settings come from text such as 3|100|0|1500; timeout is only stored and serialized.
 */
package app.settings;

import app.log.Logger;
import app.utils.RandomUtil;

public class PeriodConfig {
    private int interval=1;//间隔
    private int limit=100;//上限值
    private int threshold=0;//概率阈值
    public int timeout = 1500;
    /**
     * Starts at 1, so with interval 1 the first isDue is already true. Neither tick nor parse
     * resets it, so a new interval applies to the running count.
     */
    private int counter=1;
    public PeriodConfig(){

    }
    public PeriodConfig(int interval,int limit,int threshold,int timeout) {
        this.interval = interval;
        this.limit = limit;
        this.threshold = threshold;
        this.timeout = timeout;
    }
    public void tick(){
        counter++;
    }
    public void parse(String text){
        if(text==null || text.split("\\|").length==0 )return;
        try{
            String[] config = text.split("\\|");
            this.interval = Integer.parseInt(config[0]);
            this.limit = Integer.parseInt(config[1]);
            this.threshold = Integer.parseInt(config[2]);
            this.timeout = Integer.parseInt(config[3]);
        }
        catch (Exception ex){
            Logger.error(ex.toString());
        }
    }

    public boolean isThresholdValid() {
        return RandomUtil.chance(threshold);
    }
    public boolean isDue(){
        // interval must be nonzero, or the modulo throws ArithmeticException. With interval 3 the
        // counter goes 1, 2, 3 over two ticks, so isDue gives false, false, then true, and true
        // again at 6.
        return counter%interval==0;
    }
    public boolean isLimitValid(){
        return RandomUtil.chance(limit);
    }


    @Override
    public String toString() {
        return interval+"|"+limit+"|"+threshold+"|"+timeout;
    }
}
