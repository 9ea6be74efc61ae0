/*
 * Orders folder models for display by a chain of checks. Type 0 ranks first, then -3, then -2. Pop
 * folders then sink below non-pop ones, and types 3 to 7 follow in ascending order. After that
 * come positive mOrder values ascending, and finally ids ascending. The constructor is private, so
 * callers use the shared instance.
 */
package com.alibaba.alimei.sdk.displayer.comparator;

import com.alibaba.alimei.sdk.model.FolderModel;

import java.util.Comparator;

public class FolderComparator implements Comparator<FolderModel> {

    public static FolderComparator instance = new FolderComparator();

    @Override
    public int compare(FolderModel preModel, FolderModel nextModel) {
        // Identical references compare equal before any field is read.
        if (preModel == nextModel) {
            return 0;
        }

        // special folder types are ranked by fixed priority before ordered folders
        if (preModel.type == 0) {
            // Only the sign of a Comparator result matters to sorting, so these magnitudes just
            // mirror the rank.
            return -9;
        }

        if (nextModel.type == 0) {
            return 9;
        }

        if (preModel.type == -3) {
            return -8;
        }
        if (nextModel.type == -3) {
            return 8;
        }

        if (preModel.type == -2) {
            return -7;
        }
        if (nextModel.type == -2) {
            return 7;
        }
        
        // This runs after the type 0, -3 and -2 checks, so a pop folder of one of those types
        // still ranks at the top.
        if (preModel.isPop && !nextModel.isPop) {
            return 1000;
        }
        if (nextModel.isPop && !preModel.isPop) {
            return -1000;
        }

        // Types 3, 4, 5, 6 and 7 rank in that order, each above folders placed only by mOrder.
        if (preModel.type == 3) {
            return -999;
        }
        if (nextModel.type == 3) {
            return 999;
        }

        if (preModel.type == 4) {
            return -998;
        }
        if (nextModel.type == 4) {
            return 998;
        }

        if (preModel.type == 5) {
            return -997;
        }
        if (nextModel.type == 5) {
            return 997;
        }

        if (preModel.type == 6) {
            return -996;
        }
        if (nextModel.type == 6) {
            return 996;
        }

        if (preModel.type == 7) {
            return -995;
        }
        if (nextModel.type == 7) {
            return 995;
        }

        long currentOrder = preModel.mOrder;
        long aimOrder = nextModel.mOrder;

        // When both orders are positive they sort ascending, e.g. 2 versus 5 returns -1.
        if (currentOrder > 0 && aimOrder > 0) {
            if (currentOrder == aimOrder) {
                return 0;
            } else if (currentOrder > aimOrder) {
                return 1;
            } else if (currentOrder < aimOrder) {
                return -1;
            }
        }
        // A folder with a positive order precedes one whose order is zero or negative.
        if (currentOrder > 0) {
            return -1;
        } else if (aimOrder > 0) {
            return 1;
        }

        // Both orders are non-positive here; equal values fall back to ascending id, while unequal
        // ones compare as 0.
        if (currentOrder == aimOrder) {
            long id1 = preModel.getId();
            long id2 = nextModel.getId();

            if (id1 < id2) {
                return -1;
            } else if (id1 > id2) {
                return 1;
            }
        }

        return 0;
    }

    private FolderComparator() {
    }

}
