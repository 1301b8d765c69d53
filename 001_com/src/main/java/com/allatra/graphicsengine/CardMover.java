/*
 * Runs once per frame as the view's event, stepping Translator animations and starting queued
 * DisplayActions one at a time. Each run advances every animation to the same uptime and removes
 * finished ones. It then may start the head of the queue, but only when waiting is off and either
 * nothing animates or the last started action allowed overlap. When nothing animates and the queue
 * is empty or waiting is on, it sets the view idle. Its methods other than the constructor lock
 * the mover, so other threads can queue work between frames.
 */
package com.allatra.graphicsengine;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CardMover implements Runnable
{
	
	public List<Translator> mAnimates = new ArrayList<Translator> ();
	
	/**
	 * When true, no action starts while any animation runs; each started action resets it from its
	 * mWaitToStartNext.
	 */
	public Boolean mBlockActions = true;
	List<DisplayAction> mPending = new ArrayList<DisplayAction> ();
	
	CanvasSurfaceView view;
	
	public CardMover(CanvasSurfaceView view)
	{
		this.view = view;
	}
	
	/**
	 * While true no queued action starts, and run lets the view go idle once animations end.
	 */
	Boolean mWait = false;
	
	public void setWait(boolean blocked){
		synchronized (this){
			Log.e("CardObject Mover Wait", ""+blocked);
			mWait = blocked;
			
			// get us out of idle if we are not blocked
			if (!blocked && view != null){ 
				view.requestRender();
			}
		}
	}
	
	/**
	 * Set while an action starts, so a nested run on the same thread, which the reentrant lock
	 * lets in, cannot start a second one.
	 */
	boolean mStarting = false;
	
	public void addPending(DisplayAction action){
		synchronized (this) {
			mPending.add(action);
			if (view != null) view.requestRender();
		}
	}

	/**
	 * Goes ahead of everything queued but requests no frame, so it starts only when something else
	 * renders.
	 */
	public void addPendingFront(DisplayAction action){
		synchronized (this) {
			mPending.add(0, action);

		}

		// don't render here!!
	}
	
	public void add(Translator animate){
		synchronized(this) {
			mAnimates.add(animate);
			if (view != null) view.requestRender();
			return;
		}
		
	}
	
	public void setRenderables(List<Translator> translators){
		synchronized (this){
			for (Translator action : translators){
				mAnimates.add(action);
			}
		
			if (view != null) view.requestRender();
		}
	}

	/**
	 * Matches by identity and returns the first animation for that renderable, or null.
	 */
	public Translator getAnimation(Renderable mover){
		synchronized (this){
			for( Translator animate : mAnimates ){
				if (animate.target == mover){
					return animate;
				}
			}
			return null;
		}
	}
	
	public boolean animated(Renderable mover){
		synchronized (this){
			for( Translator animate : mAnimates ){
				if (animate.target == mover){
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Snaps the renderable to the end state of every matching animation, not just the first, and
	 * marks each done.
	 */
	public void cancelAnimation(Renderable mover){
		synchronized (this){
			for(int i = mAnimates.size()-1; i >=0 ; i-- ) {
				Translator animate = mAnimates.get(i);
				if (animate.target == mover){
					mover.x = animate.endX;
					mover.y = animate.endY;
					mover.mScale = animate.endScale;
					mover.angle = animate.endAngle;
					animate.mDone = true;
				}
			}
		}
	}
	
	public void clearAll(){
		synchronized(this){
			mAnimates.clear();
			mPending.clear();
			mWait = false;
		}
	}
	
	/**
	 * Unlike clearAll, also detaches the view so later additions request no frames, and leaves
	 * mWait as it was.
	 */
	public void cleanup(){
		synchronized (this){
			mAnimates.clear();
			mPending.clear();
			view = null;
		}
	}
	
	public void run(){
		synchronized (this){
		
			// One timestamp for all animations keeps them in step within a frame.
			long systemNow = SystemClock.uptimeMillis();
			
			for (int i = 0; i < mAnimates.size();i++){
				Translator animate = mAnimates.get(i);
				animate.increment(systemNow);
			}
			
			// Removed from the back so the indices still to visit stay valid.
			for (int i = mAnimates.size()-1; i >=0 ; i-- ) {
				Translator animate = mAnimates.get(i);
				if (animate.isDone()){
					mAnimates.remove(i);
				}
			}
			
			if (mAnimates.size() == 0 || mBlockActions == false) {
				if (mPending.size()>0 && mWait == false && mStarting == false){
					mStarting = true;
					
					try {
					
						// An action flagged mWaitTilEmpty stays queued while any animation runs,
						// even with mBlockActions false; two running animations keep it waiting
						// until both finish.
						if (mPending.get(0).mWaitTilEmpty == false || mAnimates.size() == 0){
							DisplayAction action = mPending.remove(0);
							// A null entry is discarded without changing mBlockActions.
							if (action != null && action.r != null){
								// we look ahead to block if we wait to start next
								mBlockActions = action.mWaitToStartNext;
								action.r.run();
							}
						}
					}
					catch (IndexOutOfBoundsException e){
						// Resets mStarting and returns, skipping the idle check below.
						mStarting = false;
						return;
					}
					mStarting = false;
				}
			}
	
			if (mAnimates.size() == 0 && (mWait || mPending.size() == 0)){
				
				if (view != null){
					view.idle();	
				}
			}
		}
	}
		
}
