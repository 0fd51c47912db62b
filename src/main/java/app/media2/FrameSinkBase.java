/*
 * Abstract frame sink whose final methods pass timestamp, frame, begin, finish and release calls
 * straight to the FrameHelper given at construction, while subclasses supply start and
 * releaseWithError, which returns an Exception.
 */
package app.media2;

public abstract class FrameSinkBase {
    private final FrameHelper helper;
    public FrameSinkBase(FrameHelper mHelper){
        this.helper = mHelper;
    }

    public final void setTimestamp(long timeNs){
        helper.setTimestamp(timeNs);
    }

    public final void finish(){
        helper.end();
    }

    public final void renderFrame(long timeNs){
        helper.renderFrame(timeNs);
    }

    public final void begin(){
        helper.begin();
    }

    public final void release(){
        helper.releaseHelper();
    }

    public abstract Exception releaseWithError();


    public abstract void start();

    public interface FrameHelper{
        void renderFrame(long timeNs);
        void setTimestamp(long timeNs);
        void begin();
        void end();
        void releaseHelper();
    }
}
