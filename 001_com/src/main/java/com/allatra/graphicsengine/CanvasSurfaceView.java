/*
 * Draws frames from a Renderer onto a SurfaceView and turns touches into press, click, drag and
 * drop calls on renderables. With a CanvasThread present, frames come from its loop. With none,
 * requestRender posts noThreadMainLoop on the UI thread, and mDirty stops repeated requests made
 * before a frame runs from posting more than one. Each frame runs the event runnable, draws under
 * the renderer's lock between lockCanvas and unlockCanvasAndPost, then calls frameRendered.
 * setRenderer must come before any touch, since onTouchEvent asks the renderer for hits.
 */
package com.allatra.graphicsengine;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CanvasSurfaceView extends SurfaceView implements android.view.SurfaceHolder.Callback
{

	private CanvasThread mCanvasThread;
	private Renderer mRenderer;
	private SurfaceHolder mHolder;
	private Runnable mEvent;
	/**
	 * True while a no-thread frame is scheduled; requestRender posts one only when this is false,
	 * and starting true means nothing is posted before setRenderer draws the first frame.
	 */
	boolean mDirty = true;
	/**
	 * Renderable pressed at ACTION_DOWN, kept until lift or cancel; while dragged it is moved by
	 * the finger's deltas.
	 */
	public Renderable mLastTouched;
    boolean drag = false;
    public float oldY;
    float oldX;
    /**
     * Drop target last found under the dragged item, so dropLeave and dropEnter fire only when it
     * changes.
     */
    Renderable oldTarget;
	float startX=0,startY=0;
    private Renderable getDropTarget(float x, float y){
    	return mRenderer.getDropTarget(mLastTouched,x,y);
    }
	
	public CanvasSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public CanvasSurfaceView(Context context)
    {
        super(context);
        init();
    }

    private void init()
    {
// Install a SurfaceHolder.Callback so we get notified when the
// underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
    }

    /**
     * Clears only the thread's event; mEvent, which noThreadMainLoop runs, stays set.
     */
    public void clearEvent(){
    	if(mCanvasThread != null){
    		mCanvasThread.clearEvent();
    	}
    }
    /**
     * Called after every posted frame on either path; empty here.
     */
    protected void frameRendered(){
    	
    }
    
    public SurfaceHolder getSurfaceHolder(){return mHolder;}
    
    public void idle(){
    	if (mCanvasThread != null){
    		mCanvasThread.idle();
    	}
    }
    
    /**
     * Draws one frame on the calling thread and, while the mover still has work, schedules itself
     * again.
     */
    void noThreadMainLoop(){
    	
    	// Cleared first so a requestRender made by the event or the renderer during this frame
    	// posts a new one.
    	mDirty = false;
    	ProfileRecorder recorder = ProfileRecorder.sSingleton;

    	// Profile slots: 3 times the whole frame, 2 the event, 1 locking and posting the canvas, 0
    	// the renderer's draw.
    	recorder.start(3);

    	if (mEvent != null){
    		recorder.start(2);
    		// A NullPointerException from the event is swallowed so the frame is still drawn.
    		try{
    			mEvent.run();
    		}catch (NullPointerException e){
    			
    		}
    		recorder.stop(2);
    	}

		recorder.start(1);
		// When lockCanvas gives null the frame is skipped and frameRendered is not called.
		Canvas canvas = getSurfaceHolder().lockCanvas();
		recorder.stop(1);
		if (canvas != null){
			recorder.start(0);
				synchronized(mRenderer){
				mRenderer.drawFrame(canvas,0);

			}
			recorder.stop(0);

    		recorder.start(1);
    		getSurfaceHolder().unlockCanvasAndPost(canvas);
    		recorder.stop(1);

			frameRendered();
		}

    	recorder.stop(3);
    	recorder.endFrame();

    	int count = recorder.getAverageTime(3);
    	int rate = recorder.getAverageTime(0);
    	int eventTime = recorder.getAverageTime(2);
    	int cacheJob = recorder.getAverageTime(1);
    	
    	// if we are animating make sure we keep ticking.
    	CardMover q = (CardMover) mEvent;
    	// While animations run or actions wait, the loop re-posts itself every 5 ms; setting
    	// mDirty first keeps requestRender from starting a second chain.
    	if (q != null && (q.mPending.size()>0 || q.mAnimates.size() > 0 )){
    		mDirty = true;
    		postDelayed(new Runnable(){

					@Override
					public void run() {
						mDirty = true;
						noThreadMainLoop();
					}
				}, 5);
		}

    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if(mCanvasThread!=null)
        {
            mCanvasThread.requestExitAndWait();
            mHolder.removeCallback(this);
            mCanvasThread=null;
            mHolder=null;
        }

    }

    public void onPause()
    {
    	// The pause flag is read only when the thread's loop comes round, so a frame already under
    	// way can still finish during the 20 ms sleep.
    	if (mCanvasThread != null){
    		mCanvasThread.onPause();

    		try {
    			Thread.sleep(20);
    		} catch (InterruptedException e) {

    			e.printStackTrace();
    		}
    	}
    }

    public void onResume()
    {
    	if (mCanvasThread != null){
    		mCanvasThread.onResume();
    	}
    }


	
	
	
    /**
     * Consumes the event except when a drag is refused; the down, up/cancel and move blocks run in
     * that order on the same event, each reading state an earlier one may have set.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// The hit test uses raw view coordinates for every action, and hit may be null.
    	Renderable hit = mRenderer.getHit(event.getX(),event.getY());
    	if (hit != null) {
    		// A down on empty space leaves the press state as it was.
    		if(event.getAction() == MotionEvent.ACTION_DOWN) {
    			Log.e("Action Down ", "" + drag + " " + mLastTouched); 	
    			mLastTouched = hit;	
    			oldX = event.getX();
    			oldY = event.getY();
    			this.startX = oldX;
    			this.startY = oldY;
    			hit.mouseDown();
    			requestRender();
    			drag = false;
    		}	
    	}
    	
    	// A cancelled gesture ends like a lift, but neither clicks nor drops.
    	boolean cancel = event.getAction() == MotionEvent.ACTION_CANCEL;
    	if (event.getAction() == MotionEvent.ACTION_UP || cancel){
    		Log.e("Action up ", "" + drag + " " + mLastTouched); 
    		if (mLastTouched != null)
    			mLastTouched.mouseUp();
    		// A click needs no drag, no cancel, and a lift over the same renderable that was
    		// pressed.
    		if(drag == false && !cancel && hit != null && hit == mLastTouched)
    			if (hit.mClickable)
    				hit.performClick();
    	
    		if (drag){
    			boolean changed = false;
    			// On cancel the drop is skipped, so endDrag gets false.
    			if (oldTarget != null && !cancel){
    				changed = oldTarget.receiveDrop(mLastTouched);
    			}
    			if (mLastTouched != null)
    				mLastTouched.endDrag(changed);			
    		}
    		mLastTouched = null;
    		oldTarget = null;
    		requestRender();
    	}
    	
    	if (mLastTouched != null) {		
    		// The slop below applies on both axes at once: at ScreenDensity.Scale 2 the finger
    		// must move at least 30 px in x or in y from the press point before anything happens.
    		if(event.getAction() == MotionEvent.ACTION_MOVE) {
    			Log.e("Action Move ", "" + drag + " " + mLastTouched); 
    		
    			// Dont count motion of less then 15 dp
    			if ( Math.abs(startX-event.getX())< 15.0f * ScreenDensity.Scale && Math.abs(startY-event.getY())< 15.0f * ScreenDensity.Scale){
    				
    			} else {
    			
    				// Leaving the pressed item before a drag starts releases it without a click
    				// and forgets it; a null hit counts as leaving.
    				if (drag == false && hit!= mLastTouched){
    					mLastTouched.mouseUp();
    					requestRender();
    					mLastTouched = null;
    					super.onTouchEvent(event);
    					return true;
    				}		
    				// Once dragging, the item follows the finger even when another renderable is
    				// under it.
    				if (drag) 
    					hit = mLastTouched;
    				// hit is never null here: a null hit either took the release above or was
    				// replaced by mLastTouched.
    				if (hit.draggable == false){
    				
    				} else {
    					if (drag == false){
    						// If startDrag refuses, the event is reported unhandled and the press
    						// stays, so the next move over the item asks again.
    						drag = hit.startDrag();
    						if (drag == false)
    							return false;
    					}
    				
    					if (drag){
    						if (mLastTouched != null){
    							mLastTouched.x += event.getX() - oldX;
    							mLastTouched.y += event.getY() - oldY;
    						}
    						// The target is probed at the item's horizontal centre and its y.
    						Renderable target = getDropTarget(mLastTouched.x+mLastTouched.mWidth/2.0f,mLastTouched.y);
    						if (target != oldTarget){
    							if (oldTarget != null){
    								oldTarget.dropLeave();
    							}
    							if (target != null){
    								target.dropEnter(mLastTouched);
    							}
    							oldTarget = target;
    						
    						}
    									
    						// Updated only while dragging, so the first drag move shifts the item
    						// by the whole distance from the press point, slop included.
    						oldX = event.getX();
    						oldY = event.getY();
    					
    						requestRender();
    					}
    				}
    			}
    		}
    	}
    	super.onTouchEvent(event);
    	return true;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if (mCanvasThread != null){
        	mCanvasThread.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Wakes the thread if there is one, then posts noThreadMainLoop 1 ms later unless a frame is
     * already scheduled; ten calls before it runs post a single frame.
     */
    public void requestRender()
    {
    	
    	if (mCanvasThread != null)  {
    		mCanvasThread.requestRender();
    	}
    	
        if (mDirty == false) {
        	Runnable event = new Runnable(){

				@Override
				public void run() {
					noThreadMainLoop();
					
				}
        		
        	};
        	
        	this.postDelayed(event,1);
        }
        mDirty = true;
        
    }
    public void setEvent(Runnable event){
    	this.mEvent = event;
    }
    /**
     * Draws the first frame at once, which also runs any event already set.
     */
    public void setRenderer(Renderer renderer)
    {
    	this.mRenderer = renderer;
        noThreadMainLoop();
    }

    /**
     * Only the thread passes a new size on to the renderer; without one, sizeChanged is not called
     * from here.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {
    	if (mCanvasThread != null)
    		mCanvasThread.onWindowResize(w, h);
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
    	if (mCanvasThread != null)
    		mCanvasThread.surfaceCreated();
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
    	if (mCanvasThread != null)
    		mCanvasThread.surfaceDestroyed();
    }

    /**
     * Render loop that sleeps while idle, paused, unfocused or without a surface, and otherwise
     * runs the event and draws frames back to back until requestExitAndWait; the UI thread writes
     * its flags under the thread's lock and notify wakes the wait.
     */
    static class CanvasThread extends Thread
    {

        CanvasThread(SurfaceHolder surfaceHolder, Renderer renderer,CanvasSurfaceView view)
        {
            super();
            
            mDone = false;
            mRenderer = renderer;
            mSurfaceHolder = surfaceHolder;
            mView = view;
            
            setName("CanvasThread");
        }

        /**
         * mDone overrides every other flag, so an exit request always ends the wait.
         */
        private boolean needToWait()
        {
            return (mIdle || mPaused || !mHasFocus || !mHasSurface || mContextLost)
            && !mDone;
        }

        public void clearEvent(){
        	synchronized (this){
        		mEvent = null;
        	}
        }
        
        /**
         * Set without the lock or notify; the loop starts waiting at its next check, and
         * requestRender clears it.
         */
        public void idle(){
        	mIdle = true;
        }
        
        public void onPause()
        {
            synchronized (this){
            	mPaused = true;
            }
        }

        public void onResume()
        {
            synchronized (this){
            	mPaused = false;
            	notify();
            }
        }
        public void onWindowFocusChanged(boolean hasFocus)
        {
            synchronized (this){
            	mHasFocus = hasFocus;
            	if (mHasFocus == true){
            		notify();
            	}
            }
        }

        public void onWindowResize(int w, int h)
        {
        	synchronized (this) {
        		mWidth = w;
        		mHeight = h;
        		mSizeChanged = true;
        	}
        }

        public void requestExitAndWait()
        {
            // don't call this from CanvasThread thread or it is a guaranteed
            // deadlock!
            synchronized (this){
            	mDone = true;
            	notify();
            }

            try
            {
                join();
            } catch (InterruptedException ex)
            {
                // If interrupted, it stops waiting for the join and restores the interrupt flag.
                Thread.currentThread().interrupt();
            }
        }

        public void requestRender()
        {

        	synchronized (this){
        		mIdle = false;
        		notify();
        	}

        }

        @Override
        public void run(){
        	
        	ProfileRecorder recorder = ProfileRecorder.sSingleton;
        	
        	while (!mDone) {
        		recorder.start(3);
        		// Checked first without the lock, then in a loop under it; wait(1000) re-checks
        		// about once a second even if no notify comes.
        		if (needToWait()) {
        			synchronized (this) {


        				while (needToWait()) {
        					try {
        						wait(1000);
        					} catch (InterruptedException e) {

        					}
        				}
        			}
        		}
        		if (mDone){
        			break;
        		}

        		// mSizeChanged starts true, so if no resize has arrived the first frame calls
        		// sizeChanged(0, 0), and nothing is drawn until both sides are positive.
        		boolean sizeChanged = mSizeChanged;
        		int w = mWidth;
        		int h = mHeight;
        		mSizeChanged = false;

        		// Use the event on the CanvasThread.
        		if (mEvent != null){
        			recorder.start(2);
            		try{
            			mEvent.run();
            		}catch (NullPointerException e){
            			
            		}
            		recorder.stop(2);
            	}

        		if (sizeChanged){
        			mRenderer.sizeChanged(w,h);
        		}

        		if ((w>0) && (h >0)){
        			recorder.start(1);
        			Canvas canvas = mSurfaceHolder.lockCanvas();
        			recorder.stop(1);
        			if (canvas != null){
            			recorder.start(0);
        				synchronized(mRenderer){
        					mRenderer.drawFrame(canvas,0);

        				}
        				recorder.stop(0);

                		recorder.start(1);
                		mSurfaceHolder.unlockCanvasAndPost(canvas);
                		recorder.stop(1);

        				mView.frameRendered();
        			}

        		}

        		recorder.stop(3);
            	recorder.endFrame();

            	int count = recorder.getAverageTime(3);
            	int rate = recorder.getAverageTime(0);
            	int eventTime = recorder.getAverageTime(2);
            	int cacheJob = recorder.getAverageTime(1);
                
        	}
        	// References are dropped on exit so the stopped thread holds no renderer or surface.
        	mEvent=null;
        	mRenderer=null;
        	mSurfaceHolder=null;
        }

        public void setEvent(Runnable event){
        	synchronized (this){
        		mEvent = event;

        	}

        }
        public void surfaceCreated()
        {
            synchronized (this){
            	mHasSurface = true;
            	mContextLost = false;
            	notify();
            }
        }

        public void surfaceDestroyed()
        {
            synchronized (this){
            	mHasSurface = false;
            	notify();
            }
        }

        private boolean mDone;
        private boolean mPaused;
        /**
         * Starts false, so nothing is drawn until focus arrives.
         */
        private boolean mHasFocus;
        private boolean mHasSurface;
        private boolean mContextLost;
        private int mWidth= 0;
        private int mHeight= 0;
        private boolean mSizeChanged = true;
        private Runnable mEvent;
        private Renderer mRenderer;
        private SurfaceHolder mSurfaceHolder;
        private CanvasSurfaceView mView;
        private boolean mIdle;
    }


    /**
     * An interface used to wrap a renderer.
     *
     * Derive your own class and implement drawFrame() to draw
     * onto the given canvas.
     *
     */
    public interface Renderer {

    	/**
    	 * The view always passes 0 as animation.
    	 */
    	void drawFrame(Canvas gl,long animation);
        void addSprite(Renderable sprite);
        void removeSprite(Renderable sprite);
        /**
         * Receives view coordinates straight from MotionEvent.
         */
        Renderable getHit(float x, float y);
        Renderable getDropTarget(Renderable dragTarget,float x,float y);
        void sizeChanged(int width,int height);


    }

}
