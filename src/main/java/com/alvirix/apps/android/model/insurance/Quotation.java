/*
 * Holds an insurance quote as Gson reads it. Stamp duty is a bare amount; NCD, GST, SST and rebate
 * each use Payment, a percent paired with an amount. The sum-covered range comes with a proposed
 * value, the contribution is broken down into steps, and a flag marks whether a lapse declaration
 * is needed. The class only stores these values and computes none of them.
 */
package com.alvirix.apps.android.model.insurance;

import com.google.gson.annotations.SerializedName;

public class Quotation {

    @SerializedName("stamp_duty")
    private Double stampDuty;

    private Payment ncd;

    @SerializedName("sum_covered")
    private SumCovered sumCovered;

    private Payment gst;

    private Payment sst;

    private Payment rebate;

    private Contribution contribution;

    /**
     * Primitive boolean, so it reads as false when the key is absent from the JSON.
     */
    @SerializedName("require_lapse_declaration")
    private boolean requireLapseDeclaration;

    public Payment getNcd() {
        return ncd;
    }

    public void setNcd(Payment ncd) {
        this.ncd = ncd;
    }

    public SumCovered getSumCovered() {
        return sumCovered;
    }

    public void setSumCovered(SumCovered sumCovered) {
        this.sumCovered = sumCovered;
    }

    public Payment getGst() {
        return gst;
    }

    public void setGst(Payment gst) {
        this.gst = gst;
    }

    public Payment getSst() {
        return sst;
    }

    public void setSst(Payment sst) {
        this.sst = sst;
    }

    public Double getStampDuty() {
        return stampDuty;
    }

    public void setStampDuty(Double stampDuty) {
        this.stampDuty = stampDuty;
    }

    public Payment getRebate() {
        return rebate;
    }

    public void setRebate(Payment rebate) {
        this.rebate = rebate;
    }

    public Contribution getContribution() {
        return contribution;
    }

    public void setContribution(Contribution contribution) {
        this.contribution = contribution;
    }

    public boolean isRequireLapseDeclaration() {
        return requireLapseDeclaration;
    }

    public void setRequireLapseDeclaration(boolean requireLapseDeclaration) {
        this.requireLapseDeclaration = requireLapseDeclaration;
    }

    /**
     * Shared by ncd, gst, sst and rebate. The percent and amount are stored as received, without
     * being checked against each other.
     */
    public class Payment {
        private Double percent;

        private Double amount;

        public Double getPercent() {
            return percent;
        }

        public void setPercent(Double percent) {
            this.percent = percent;
        }

        public Double getAmount() {
            return amount;
        }

        public void setAmount(Double amount) {
            this.amount = amount;
        }
    }

    /**
     * Stores the minimum, maximum and proposed sum as received, without checking them against each
     * other.
     */
    public class SumCovered {
        private Double min;

        private Double max;

        private Double proposed;


        public Double getMin() {
            return min;
        }

        public void setMin(Double min) {
            this.min = min;
        }

        public Double getMax() {
            return max;
        }

        public void setMax(Double max) {
            this.max = max;
        }

        public Double getProposed() {
            return proposed;
        }

        public void setProposed(Double proposed) {
            this.proposed = proposed;
        }
    }

    /**
     * Holds the contribution at four stages: basic, gross, after rebate (JSON key after_rebate)
     * and total. None of them is derived from another here.
     */
    public class Contribution {
        private Double basic;

        private Double gross;

        @SerializedName("after_rebate")
        private Double afterRebate;

        private Double total;

        public Double getBasic() {
            return basic;
        }

        public void setBasic(Double basic) {
            this.basic = basic;
        }

        public Double getGross() {
            return gross;
        }

        public void setGross(Double gross) {
            this.gross = gross;
        }

        public Double getAfterRebate() {
            return afterRebate;
        }

        public void setAfterRebate(Double afterRebate) {
            this.afterRebate = afterRebate;
        }

        public Double getTotal() {
            return total;
        }

        public void setTotal(Double total) {
            this.total = total;
        }
    }
}
