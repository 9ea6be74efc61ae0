/*
 * Runs the overlay UI: a floating button shown on activity-task start and removed on stop, a
 * level-one menu it toggles, and level-two menus listing registered components per category.
 * Clicking a component whose handler returns true makes it the single "actioning" component, and
 * the button shows actioning mode until that component is closed. MenuControl, FabControl and the
 * outer methods share static state: the window manager, the button, the menu and the actioning
 * component. Nothing appears until init has registered its lifecycle driver.
 */
package com.taobao.barrier.fab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.taobao.barrier.core.BarrierManager;
import com.taobao.barrier.core.IExtTaskLifecycleDriverMgr;
import com.taobao.barrier.core.driver.ITaskLifecycleDriver;
import com.taobao.barrier.fab.IBarrierUIComponent.Category;
import com.taobao.barrier.fab.IBarrierUIComponent.OnComponentActionClosed;
import com.taobao.barrier.fab.IBarrierUIComponent.OnComponentClicked;
import com.taobao.barrier.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarrierWndManager {

    /**
     * Reassigned by showFab and showMenu. closeMenu and closeFab use it, and they only run their
     * removal when a view exists, which means a show call has already set it.
     */
    private static WindowManager sWindowManager;
    
    /**
     * Lists are created on the first registration for a category. A category with no registrations
     * has no entry at all.
     */
    private static Map<Category, List<IBarrierUIComponent>> sUIAwareBeanMap = 
    		new HashMap<Category, List<IBarrierUIComponent>>(Category.values().length);

    /**
     * At most one component at a time. Cleared only through setCurrentActionComponent(null).
     */
    private static IBarrierUIComponent sCurrentActioning;
    
    /**
     * Defaults to true. When false, a task stop leaves the button, menu and active component in
     * place.
     */
    private static boolean sCloseAtTaskStop = true;
    
    private static final String ACTION_EXTERNAL_COMPONENT_CLOSED = "com.taobao.barrier.core.EXT_CMP_CLOSED";

    /**
     * With true, the component's onClose callback runs before the reference is cleared. With
     * false, the reference is cleared without calling it.
     */
    public static void notifyActioningComponentClosed(boolean callOnCloseCB){
    	if(callOnCloseCB){
    		closeCurrentActionComponent();    		
    	}
    	else{
    		setCurrentActionComponent(null);
    	}
    }
    
	public static void setClosedAtTaskStop(boolean closeAtTaskStop){
    	sCloseAtTaskStop = closeAtTaskStop;
    }


    public static final float THRESHOLD_MOVE_DISTANCE = 10;

    public static final long VIBRATE_DURATION = 50;
    public static final long ANIM_DURATION_NORMAL = 300;

    /**
     * On each task stop the menu is closed first, then the button, then the active component's
     * onClose.
     */
    public static void init(final Context context, IExtTaskLifecycleDriverMgr extMgr) {

        extMgr.registerExtraLifecycleDriver(new ITaskLifecycleDriver() {

			@Override
			public void onApplicationCreate() {
			}

			@Override
			public void onActivityTaskCreate() {
			}

			@Override
			public void onActivityTaskStart() {
				// showFab does nothing if a button already exists, so repeated task starts add no
				// duplicate windows.
				FabControl.showFab(context);
			}

			@Override
			public void onActivityTaskStop() {
				if(sCloseAtTaskStop){
	                MenuControl.closeMenu();
	                FabControl.closeFab();            
	                closeCurrentActionComponent();				
				}
			}

			@Override
			public void onActivityTaskDestroy() {
			}
        	
        });
    }

    /**
     * Duplicates are not checked, so registering a bean twice lists it twice. A later unregister
     * removes only one copy.
     */
    public static void registerUIAware(IBarrierUIComponent bean){
    	if(bean == null){
    		return;
    	}
    	
    	// The bean's category is read again in unregisterUIAware, so it must not change while the
    	// bean is registered.
    	List<IBarrierUIComponent> listUIAware = sUIAwareBeanMap.get(bean.category());
    	if(listUIAware == null){
    		listUIAware = new ArrayList<IBarrierUIComponent>();
    		sUIAwareBeanMap.put(bean.category(), listUIAware);
    	}
    	
    	listUIAware.add(bean);
    }

    public static void unregisterUIAware(IBarrierUIComponent bean){
    	if(bean == null){
    		return;
    	}
    	
    	List<IBarrierUIComponent> listUIAware = sUIAwareBeanMap.get(bean.category());
    	if(listUIAware != null){
    		listUIAware.remove(bean);
    	}    	
    }

    /**
     * Closing the open menu means the next menu is built from the current lists.
     */
    public static void notifyUIAwareChanged(){
    	closeCurrentActionComponent();

    	MenuControl.closeMenu();
    }
    
    /**
     * Returns the live list, or null if nothing was ever registered for the category.
     */
    public static List<IBarrierUIComponent> getUIAwareBeanList(Category category){
    	return sUIAwareBeanMap.get(category);
    }

    static void setCurrentActionComponent(IBarrierUIComponent component){
    	sCurrentActioning = component;
    	
    	if(FabControl.sFloatActionBtn != null){
    		FabControl.sFloatActionBtn.actioningMode(component != null);
    	}
    }
    
    static void closeCurrentActionComponent(){
    	if(sCurrentActioning != null){
    		OnComponentActionClosed onClosed = sCurrentActioning.getOnComponentClosed();
    		if(onClosed != null){
    			onClosed.onClose();
    		}
    		
    		setCurrentActionComponent(null);
    	}    	
    }
    
    public static class MenuControl {
        private static FloatMenu sFloatMenu;

        /**
         * Closes the menu if a level-one menu is open. Otherwise it builds a new one wired to the
         * UED and PERF handlers. With no button there is no context to build it from, and nothing
         * happens.
         */
        static void toggleLeveOne() {
            if (sFloatMenu != null && sFloatMenu instanceof LevelOneMenu) {
                closeMenu();
            } else {
                if(FabControl.sFloatActionBtn!= null){
                    Context context = FabControl.sFloatActionBtn.getContext();
                    LevelOneMenu levelMenu = new LevelOneMenu(context);
                    levelMenu.setComponentClickListeners(sUEDComponentClicked, sPerfComponentClicked);
                    showMenu(levelMenu);
                }
            }

        }

        /**
         * Closes any existing menu first, so at most one menu window exists. Without a button the
         * menu is never added.
         */
        static void showMenu(FloatMenu menu) {
            closeMenu();

            final FloatActionButton window = FabControl.sFloatActionBtn;
            if(window != null ){
                final Context context = window.getContext();
                sFloatMenu = menu;
                sWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                sWindowManager.addView(sFloatMenu, generateMenuLayoutParams(context));
                sFloatMenu.requestFocus();
            }
        }

        static void closeMenu() {
            if (sFloatMenu != null) {
            	sWindowManager.removeView(sFloatMenu);
                sFloatMenu = null;
            }
        }

        /**
         * The menu is closed before the handler runs. Closing it afterwards would remove a
         * level-two menu the handler had just shown.
         */
        static void onMenuItemClicked(IBarrierUIComponent bean, FloatMenu menu){
        	closeMenu();
        	
        	OnComponentClicked clicked = bean.getOnComponentClicked();
        	if(clicked != null){
        		// A true result makes this bean the actioning component and switches the button
        		// into actioning mode.
        		boolean setActioning = clicked.onClick(menu.getContext());
        		if(setActioning){
        			setCurrentActionComponent(bean);
        		}
        	}
        }
        
        @SuppressLint("InlinedApi")
        private static WindowManager.LayoutParams generateMenuLayoutParams(Context context) {
            return new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    PixelFormat.TRANSLUCENT);
        }

    }

    /**
     * Floating action button shown as an overlay window.
     */
    public static class FabControl {

        /**
         * Null whenever no button is shown. Also read by MenuControl and
         * setCurrentActionComponent.
         */
        private static FloatActionButton sFloatActionBtn;

        public static void showFab(Context context) {
            if (sFloatActionBtn == null) {

                sWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                boolean allow = true;
                try{
                    // If the overlay permission is denied, no button is created and the menus
                    // cannot open. A support library without checkSelfPermission is treated as
                    // allowed.
                    allow = ContextCompat.checkSelfPermission(context, "android.permission.SYSTEM_ALERT_WINDOW") == PackageManager.PERMISSION_GRANTED;
                }
                catch (NoSuchMethodError ex){
                    allow = true;
                    Log.w(BarrierManager.TAG, "support-v4 is too old (checkSelfPermission() not found)");
                }

                if (allow){
                    sFloatActionBtn = new FloatActionButton(context);
                    sWindowManager.addView(sFloatActionBtn, generateLayoutParams(context));
                    sFloatActionBtn.moreOpaque();
                }
            }
        }

        public static void closeFab() {
            if (sFloatActionBtn != null) {
            	sWindowManager.removeView(sFloatActionBtn);
                sFloatActionBtn = null;
            }
        }

        /**
         * Moves the button by rewriting the x and y of its existing window layout params.
         */
        public static void updateFab(int x, int y) {

            if (sFloatActionBtn != null) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) sFloatActionBtn.getLayoutParams();
                lp.x = x;
                lp.y = y;
                sWindowManager.updateViewLayout(sFloatActionBtn, lp);
            }
        }

        /**
         * While a component is actioning, a tap only closes it. Otherwise the tap makes the button
         * more opaque and toggles the level-one menu.
         */
        static void onFabClicked(FloatActionButton window){
        	if(sCurrentActioning != null){
        		OnComponentActionClosed onClosed = sCurrentActioning.getOnComponentClosed();
        		if(onClosed != null){
        			onClosed.onClose();
        		}
        		
        		setCurrentActionComponent(null);
        		return;
        	}
        	
            window.moreOpaque();
            MenuControl.toggleLeveOne();
        }

        @SuppressLint("InlinedApi")
        private static WindowManager.LayoutParams generateLayoutParams(Context context) {

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            // Not touch-modal and not focusable, so touches and key input outside the button still
            // reach the app underneath.
            params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.format = PixelFormat.TRANSLUCENT;

            int[] screenSize = ScreenUtil.getScreenSize(context);
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            params.gravity = Gravity.LEFT | Gravity.TOP;
            // With left/top gravity these are offsets from the top-left corner. If ScreenUtil
            // returned 1080 and 1920, the button would start at x=1080, y=960.
            params.x = screenSize[0];
            params.y = screenSize[1] / 2;

            return params;
        }

    }

    /**
     * Shows a level-two menu of UED components, or nothing if none are registered. It returns
     * false on both paths, so this entry never becomes the actioning component.
     */
    static OnComponentClicked sUEDComponentClicked = new OnComponentClicked() {

		@Override
		public boolean onClick(Context ctx) {
			List<IBarrierUIComponent> listUIAware =
					getUIAwareBeanList(IBarrierUIComponent.Category.UED);
			if(listUIAware == null || listUIAware.size() <= 0){
				return false;
			}
			
	        FloatMenu levelTwoMenu = new FloatMenu(ctx);
	        levelTwoMenu.setButtons(listUIAware);        
	        MenuControl.showMenu(levelTwoMenu);
	        
			return false;
		}
    	
    };
    
    
    /**
     * Same as the UED handler, but lists the PERF category.
     */
    static OnComponentClicked sPerfComponentClicked = new OnComponentClicked() {

		@Override
		public boolean onClick(Context ctx) {
			List<IBarrierUIComponent> listUIAware = 
					getUIAwareBeanList(IBarrierUIComponent.Category.PERF);
			if(listUIAware == null || listUIAware.size() <= 0){
				return false;
			}
			
	        FloatMenu levelTwoMenu = new FloatMenu(ctx);
	        levelTwoMenu.setButtons(listUIAware);        
	        MenuControl.showMenu(levelTwoMenu);
			return false;
		}    	
    };

    
}
