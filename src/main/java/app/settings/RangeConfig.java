/*
 * Keeps min and max, both defaulting to 100, parsed from text like 20|80. Each is tested on its
 * own through RandomUtil.chance.
 */
package app.settings;

import app.utils.RandomUtil;

public class RangeConfig {
    private int min=100;
    private int max=100;
    public void parse(String text){
        // Bad input is not caught here: a non-number or a missing second part throws to the
        // caller.
        if(text==null || text.split("\\|").length==0 )return;
        String[] config = text.split("\\|");
        this.min = Integer.parseInt(config[0]);
        this.max = Integer.parseInt(config[1]);
    }
    public boolean isMaxValid() {
        return RandomUtil.chance(max);
    }
    public boolean isMinValid() {
        return RandomUtil.chance(min);
    }
    @Override
    public String toString() {
        return min+"|"+max;
    }
}
