/*
 * Holds three weights and maps them to keys 1, 2 and 3. lookupSample can then draw a key through
 * RandomUtil.pickWeightedKey, which it passes 100 as the second argument.
 */
package app.settings;

import java.util.HashMap;
import java.util.Map;

import app.log.Logger;
import app.utils.RandomUtil;

public class SampleConfig {
    public int first=100;
    public int second=0;
    public int third=0;
    Map<Integer,Double> samples=new HashMap<>();
    /**
     * samples is filled only by parse, so before any parse call this passes an empty map.
     */
    public Integer lookupSample(){
        return RandomUtil.pickWeightedKey(samples,100);
    }
    public SampleConfig(){

    }
    public SampleConfig(int first,int second,int third){
        this.first = first;
        this.second = second;
        this.third = third;
    }


    public void parse(String text){
        if(text!=null && text.split("\\|").length!=0 ){
            try{
                String[] config = text.split("\\|");
                this.first = Integer.parseInt(config[0]);
                this.second = Integer.parseInt(config[1]);
                this.third = Integer.parseInt(config[2]);
            }
            catch (Exception ex){
                Logger.error(ex.toString());
            }
        }
        // The map is refilled after every parse call, even for null or pipe-only text, from
        // whatever the fields hold then. For example, 60|30|10 gives keys 1 to 3 the weights 60.0,
        // 30.0 and 10.0.
        samples.put(1,(double)first);
        samples.put(2,(double)second);
        samples.put(3,(double)third);
    }
    @Override
    public String toString() {
        return first+"|"+second+"|"+third;
    }
}
