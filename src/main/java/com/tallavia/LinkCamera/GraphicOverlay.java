/*
 * Transparent view that draws a set of OverlayGraphic objects on top of other content. A private
 * lock guards the set, so graphics can be added, removed or cleared from any thread while onDraw
 * iterates it. Each change ends with postInvalidate, which schedules a redraw on the UI thread.
 */
package com.tallavia.LinkCamera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class GraphicOverlay extends View{
    private final Object lock=new Object();
    /**
     * A HashSet, so drawing order is unspecified and adding the same graphic twice keeps one copy.
     */
    private Set<OverlayGraphic> graphics=new HashSet<>();

    public static abstract class OverlayGraphic{
        private GraphicOverlay overlay;

        public OverlayGraphic(GraphicOverlay overlay){
            this.overlay=overlay;
        }

        public abstract void draw(Canvas canvas);

        public abstract void release();

        public void requestRedraw(){
            // postInvalidate lets a graphic ask for a redraw from any thread.
            overlay.postInvalidate();
        }
    }

    public void clearGraphics(){
        synchronized(lock){
            Iterator<OverlayGraphic> itr=graphics.iterator();
            while(itr.hasNext()){
                OverlayGraphic graph=itr.next();
                graph.release();
            }
            graphics.clear();
        }
        postInvalidate();
    }

    public void addGraphic(OverlayGraphic graphic){
        synchronized(lock){
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void removeGraphic(OverlayGraphic graph){
        synchronized(lock){
            // release runs before removal, just as clearGraphics releases every graphic it drops.
            graph.release();
            graphics.remove(graph);
        }
        postInvalidate();
    }

    public GraphicOverlay(Context context,AttributeSet attrs){
        super(context,attrs);
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        synchronized(lock){
            for(OverlayGraphic graph:graphics)
                graph.draw(canvas);
        }
    }
}
