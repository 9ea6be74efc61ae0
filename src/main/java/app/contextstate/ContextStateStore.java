/*
 * Keeps one ContextState per context, keyed by the context's hash code in a static concurrent map,
 * and offers per-value setters plus the delta getter. Every accessor uses the same get-or-create
 * step, so the first call for a context creates its state. clearContext drops that state, so a
 * later call starts again from the defaults. The named methods at the end forward to the
 * letter-named ones.
 */
package app.contextstate;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public class ContextStateStore {
    static volatile private ContextStateStore instance=null;
    /**
     * Static, so the map is shared by every ContextStateStore, including ones built through the
     * public constructor rather than getInstance.
     */
    static private ConcurrentHashMap<Integer,ContextState> states=new ConcurrentHashMap<>();
    static public ContextStateStore getInstance(){
        if(instance==null){
            synchronized (ContextStateStore.class){
                if(instance==null){
                    instance=new ContextStateStore();
                }
            }
        }
        return instance;
    }
    public ContextStateStore(){}

    public void clearContext(Context context){
        int key=context.hashCode();
        // Removing an absent key does nothing; the next accessor recreates the state with
        // defaults.
        states.remove(key);
    }

    public int getDelta(Context context){
        int key=context.hashCode();
        ContextState state=states.get(key);
        // Get-or-create: if two threads race, putIfAbsent keeps the first stored state and the
        // other thread adopts it, so both update the same object.
        if(state==null){
            state=new ContextState();
            ContextState prev=states.putIfAbsent(key,state);
            if(prev!=null)state=prev;
        }
        // An unseen context reads the default 900 and now has a stored state.
        return state.getDelta();
    }

    public void setAlpha(Context context,int value){
        int key=context.hashCode();
        ContextState state=states.get(key);
        if(state==null){
            state=new ContextState();
            ContextState prev=states.putIfAbsent(key,state);
            if(prev!=null)state=prev;
        }
        state.setAlpha(value);
    }
    public void setBeta(Context context,int value){
        int key=context.hashCode();
        ContextState state=states.get(key);
        if(state==null){
            state=new ContextState();
            ContextState prev=states.putIfAbsent(key,state);
            if(prev!=null)state=prev;
        }
        state.setBeta(value);
    }
    public void setGamma(Context context,int value){
        int key=context.hashCode();
        ContextState state=states.get(key);
        if(state==null){
            state=new ContextState();
            ContextState prev=states.putIfAbsent(key,state);
            if(prev!=null)state=prev;
        }
        state.setGamma(value);
    }

    public void setDelta(Context context,int value){
        int key=context.hashCode();
        ContextState state=states.get(key);
        if(state==null){
            state=new ContextState();
            ContextState prev=states.putIfAbsent(key,state);
            if(prev!=null)state=prev;
        }
        state.setDelta(value);
    }

    // The layout controllers name the four values: delta is the responsive width level, alpha the
    // orientation, beta the screen width and gamma the screen height (dp).
    public int getResponsiveWidthLevel(Context context){
        return getDelta(context);
    }

    public void setResponsiveWidthLevel(Context context,int value){
        setDelta(context,value);
    }

    public void setOrientation(Context context,int value){
        setAlpha(context,value);
    }

    public void setScreenWidthDp(Context context,int value){
        setBeta(context,value);
    }

    public void setScreenHeightDp(Context context,int value){
        setGamma(context,value);
    }

}
