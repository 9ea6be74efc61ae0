package utdid;

import validation.BucketCounter;

public class PercentCounter extends BucketCounter {
    private int percent;

    public int getPercent() {
        return this.percent;
    }

    @Override // validation.BucketCounter
    protected boolean computeRatio(int totalCnt, int from, int to) {
        // Integer division truncates first: totalCnt 3, from 0, to 1 gives 33 * 2 = 66. totalCnt 0
        // throws ArithmeticException.
        this.percent = (100 / totalCnt) * ((to - from) + 1);
        return super.computeRatio(totalCnt, from, to);
    }
}
