package utdid;

import validation.BucketCounter;

public class PercentCounter extends BucketCounter {
    private int percent;

    public int getPercent() {
        return this.percent;
    }

    @Override // validation.BucketCounter
    protected boolean computeRatio(int totalCnt, int from, int to) {
        // Multiplies before dividing: totalCnt 3, from 0, to 1 gives 200 / 3 = 66. totalCnt 0
        // throws ArithmeticException.
        this.percent = (100 * ((to - from) + 1)) / totalCnt;
        return super.computeRatio(totalCnt, from, to);
    }
}
