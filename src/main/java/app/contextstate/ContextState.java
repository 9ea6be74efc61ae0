/*
 * Holds four int values for one context, each with the value it held before its last change; delta
 * starts at 900 and the others at 0.
 */
package app.contextstate;

public class ContextState {
	private volatile int alpha;
	private volatile int beta;
	private volatile int gamma;
    private volatile int delta=900;
    private volatile int previousAlpha;
    private volatile int previousBeta;
    private volatile int previousGamma;
    private volatile int previousDelta;

    public ContextState(){}

	public void setAlpha(int alpha) {
		if(this.alpha!=alpha) {
            this.previousAlpha=this.alpha;
        }
        this.alpha = alpha;
	}

	public void setBeta(int beta) {
		if(this.beta!=beta) {
            this.previousBeta=this.beta;
        }
        this.beta = beta;
	}

	public void setGamma(int gamma) {
		if(this.gamma!=gamma) {
            this.previousGamma=this.gamma;
        }
        this.gamma = gamma;
	}

    /**
     * Unlike the other setters, this records the previous value even when nothing changes: delta
     * 900 set to 1000 gives previousDelta 900, and setting 1000 again makes it 1000, whereas
     * setAlpha with an unchanged value keeps the older previous.
     */
    public void setDelta(int delta) {
        this.previousDelta=this.delta;
        this.delta = delta;
    }

    public int getDelta() {
        return this.delta;
    }

}
