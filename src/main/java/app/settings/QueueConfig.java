/*
 * Serves a sequence of integers read from text like 50|10|20. The first part is head, used for a
 * random check; the rest queue up for next.
 */
package app.settings;

import java.util.ArrayList;

import app.utils.RandomUtil;

public class QueueConfig {
    public ArrayList<Integer> values = new ArrayList<>();
    private int head=0;
    private int current=30;
    public QueueConfig(){

    }
    /**
     * Removes the front value only while another follows, so the last one repeats: with 10 and 20
     * queued, calls give 10, 20, 20. An empty queue returns 30 or the last value served.
     */
    public int next(){
        if(values.size()>0)
        {
            current = values.get(0);
            if (values.size()>=2) {values.remove(0);}
        }
        return current;
    }
    public void parse(String text){
        // Parts are appended, so parsing twice extends the queue. A non-numeric part throws to the
        // caller.
        if(text==null || text.split("\\|").length==0 )return;
        String[] pars =text.split("\\|");
        this.head = Integer.parseInt(pars[0]);
        for(int i=1;i<pars.length;i++){
            this.values.add(Integer.parseInt(pars[i]));
        }
    }
    public boolean isHeadValid(){
        return RandomUtil.chance(head);
    }
    @Override
    public String toString() {
        return head+"|"+current;
    }
}
