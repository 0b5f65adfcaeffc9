package cn.renrador.model;

import org.json.JSONObject;

/**
 * Stroke settings in which every field may be null, meaning not set; the Value accessors map null
 * to false or 0.
 */
public class RbtBezierSetting {
    public Double baseWidth = null;
    public Double endExtend = null;
    public Double endWidth = null;
    public Double filterGap = null;
    public Boolean isFilterFly = null;
    public Boolean isFilterStart = null;
    public Boolean isSpeedMode = null;
    public Boolean isSpline = null;
    public Double originPointFillGap = null;
    public Double penWidth = null;
    public Double pointDamping = null;
    public Double pointDelay = null;
    public Integer pointMaxPressure = null;
    public Integer pointRate = null;
    public Double pointResolution = null;
    public Double pointSimilarDensity = null;
    public Double pointSpeedLow = null;
    public Double speedLimit = null;
    public Double startBase = null;
    public Double startExtend = null;
    public Double startGain = null;
    public Double widthDecrease = null;

    /**
     * An unset flag reads as false, so a caller cannot tell it apart from an explicit false.
     */
    public boolean isSplineValue() {
        Boolean bool = this.isSpline;
        return bool != null ? bool.booleanValue() : false;
    }

    public void setIsSpline(boolean value) {
        this.isSpline = Boolean.valueOf(value);
    }

    public boolean isFilterStartValue() {
        Boolean bool = this.isFilterStart;
        return bool != null ? bool.booleanValue() : false;
    }

    public void setIsFilterStart(boolean value) {
        this.isFilterStart = Boolean.valueOf(value);
    }

    public boolean isFilterFlyValue() {
        Boolean bool = this.isFilterFly;
        return bool != null ? bool.booleanValue() : false;
    }

    public void setIsFilterFly(boolean value) {
        this.isFilterFly = Boolean.valueOf(value);
    }

    public boolean isSpeedModeValue() {
        Boolean bool = this.isSpeedMode;
        return bool != null ? bool.booleanValue() : false;
    }

    public void setIsSpeedMode(boolean value) {
        this.isSpeedMode = Boolean.valueOf(value);
    }

    /**
     * Returns 0.0 when unset; callers that treat 0 as a real width cannot tell it apart from a
     * missing value.
     */
    public double penWidthValue() {
        Double d = this.penWidth;
        return d != null ? d.doubleValue() : 0.0d;
    }

    public void setPenWidth(double value) {
        this.penWidth = Double.valueOf(value);
    }

    public double pointDelayValue() {
        Double d = this.pointDelay;
        return d != null ? d.doubleValue() : 0.0d;
    }

    public void setPointDelay(double value) {
        this.pointDelay = Double.valueOf(value);
    }

    public double pointDampingValue() {
        Double d = this.pointDamping;
        return d != null ? d.doubleValue() : 0.0d;
    }

    public void setPointDamping(double value) {
        this.pointDamping = Double.valueOf(value);
    }

    public double baseWidthValue() {
        Double d = this.baseWidth;
        return d != null ? d.doubleValue() : 0.0d;
    }

    public void setBaseWidth(double value) {
        this.baseWidth = Double.valueOf(value);
    }

    public double endWidthValue() {
        Double d = this.endWidth;
        return d != null ? d.doubleValue() : 0.0d;
    }

    public void setEndWidth(double value) {
        this.endWidth = Double.valueOf(value);
    }

    public double widthDecreaseValue() {
        Double d = this.widthDecrease;
        return d != null ? d.doubleValue() : 0.0d;
    }

    public void setWidthDecrease(double value) {
        this.widthDecrease = Double.valueOf(value);
    }

    public double speedLimitValue() {
        Double d = this.speedLimit;
        return d != null ? d.doubleValue() : 0.0d;
    }

    public void setSpeedLimit(double value) {
        this.speedLimit = Double.valueOf(value);
    }

    public double startGainValue() {
        Double d = this.startGain;
        return d != null ? d.doubleValue() : 0.0d;
    }

    public void setStartGain(double value) {
        this.startGain = Double.valueOf(value);
    }

    public double pointSpeedLowValue() {
        Double d = this.pointSpeedLow;
        return d != null ? d.doubleValue() : 0.0d;
    }

    public void setPointSpeedLow(double value) {
        this.pointSpeedLow = Double.valueOf(value);
    }

    public double startExtendValue() {
        Double d = this.startExtend;
        return d != null ? d.doubleValue() : 0.0d;
    }

    public void setStartExtend(double value) {
        this.startExtend = Double.valueOf(value);
    }

    public double endExtendValue() {
        Double d = this.endExtend;
        return d != null ? d.doubleValue() : 0.0d;
    }

    public void setEndExtend(double value) {
        this.endExtend = Double.valueOf(value);
    }

    public double filterGapValue() {
        Double d = this.filterGap;
        return d != null ? d.doubleValue() : 0.0d;
    }

    public void setFilterGap(double value) {
        this.filterGap = Double.valueOf(value);
    }

    public double startBaseValue() {
        Double d = this.startBase;
        return d != null ? d.doubleValue() : 0.0d;
    }

    public void setStartBase(double value) {
        this.startBase = Double.valueOf(value);
    }

    public double originPointFillGapValue() {
        Double d = this.originPointFillGap;
        return d != null ? d.doubleValue() : 0.0d;
    }

    public void setOriginPointFillGap(double value) {
        this.originPointFillGap = Double.valueOf(value);
    }

    /**
     * Returns 0 when unset, like the other integer accessors.
     */
    public int pointRateValue() {
        Integer num = this.pointRate;
        return num != null ? num.intValue() : 0;
    }

    public void setPointRate(int value) {
        this.pointRate = Integer.valueOf(value);
    }

    public double pointResolutionValue() {
        Double d = this.pointResolution;
        return d != null ? d.doubleValue() : 0.0d;
    }

    public void setPointResolution(double value) {
        this.pointResolution = Double.valueOf(value);
    }

    public int pointMaxPressureValue() {
        Integer num = this.pointMaxPressure;
        return num != null ? num.intValue() : 0;
    }

    public void setPointMaxPressure(int value) {
        this.pointMaxPressure = Integer.valueOf(value);
    }

    public double pointSimilarDensityValue() {
        Double d = this.pointSimilarDensity;
        return d != null ? d.doubleValue() : 0.0d;
    }

    public void setPointSimilarDensity(double value) {
        this.pointSimilarDensity = Double.valueOf(value);
    }

    /**
     * Merges only the keys present in json; absent keys leave current values untouched. Every
     * value is read as text and then parsed, so a JSON number and a quoted number are handled
     * alike. Keys are handled in this order, and a parse error stops the loop partway, leaving the
     * earlier fields already changed.
     */
    public void updateValue(JSONObject json) {
        if (json.has("isSpline")) {
            // Boolean.valueOf gives true only for "true" in any case; any other text, including
            // "1" or "yes", gives false.
            this.isSpline = Boolean.valueOf(json.optString("isSpline"));
        }
        if (json.has("isFilterStart")) {
            this.isFilterStart = Boolean.valueOf(json.optString("isFilterStart"));
        }
        if (json.has("isFilterFly")) {
            this.isFilterFly = Boolean.valueOf(json.optString("isFilterFly"));
        }
        if (json.has("isSpeedMode")) {
            this.isSpeedMode = Boolean.valueOf(json.optString("isSpeedMode"));
        }
        if (json.has("penWidth")) {
            // Text that is not a number throws NumberFormatException out of this method; for
            // example "abc" fails, while "2" gives 2.0.
            this.penWidth = Double.valueOf(json.optString("penWidth"));
        }
        if (json.has("pointDelay")) {
            this.pointDelay = Double.valueOf(json.optString("pointDelay"));
        }
        if (json.has("pointDamping")) {
            this.pointDamping = Double.valueOf(json.optString("pointDamping"));
        }
        if (json.has("baseWidth")) {
            this.baseWidth = Double.valueOf(json.optString("baseWidth"));
        }
        if (json.has("endWidth")) {
            this.endWidth = Double.valueOf(json.optString("endWidth"));
        }
        if (json.has("widthDecrease")) {
            this.widthDecrease = Double.valueOf(json.optString("widthDecrease"));
        }
        if (json.has("speedLimit")) {
            this.speedLimit = Double.valueOf(json.optString("speedLimit"));
        }
        if (json.has("startGain")) {
            this.startGain = Double.valueOf(json.optString("startGain"));
        }
        if (json.has("pointSpeedLow")) {
            this.pointSpeedLow = Double.valueOf(json.optString("pointSpeedLow"));
        }
        if (json.has("startExtend")) {
            this.startExtend = Double.valueOf(json.optString("startExtend"));
        }
        if (json.has("endExtend")) {
            this.endExtend = Double.valueOf(json.optString("endExtend"));
        }
        if (json.has("filterGap")) {
            this.filterGap = Double.valueOf(json.optString("filterGap"));
        }
        if (json.has("startBase")) {
            this.startBase = Double.valueOf(json.optString("startBase"));
        }
        if (json.has("originPointFillGap")) {
            this.originPointFillGap = Double.valueOf(json.optString("originPointFillGap"));
        }
        if (json.has("pointRate")) {
            // Integer.valueOf takes only whole numbers, so a value such as 3.5 from JSON becomes
            // "3.5" and throws NumberFormatException.
            this.pointRate = Integer.valueOf(json.optString("pointRate"));
        }
        if (json.has("pointResolution")) {
            this.pointResolution = Double.valueOf(json.optString("pointResolution"));
        }
        if (json.has("pointMaxPressure")) {
            // Parsed as an int like pointRate, so a value with a fractional part throws
            // NumberFormatException.
            this.pointMaxPressure = Integer.valueOf(json.optString("pointMaxPressure"));
        }
        if (json.has("pointSimilarDensity")) {
            this.pointSimilarDensity = Double.valueOf(json.optString("pointSimilarDensity"));
        }
    }

    @Override
    public String toString() {
        // Fields are printed as raw boxed values, so unset ones appear as "null" rather than the
        // defaults the accessors return.
        return "RbtBezierSetting{isSpline=" + this.isSpline + ", isFilterStart=" + this.isFilterStart + ", isFilterFly=" + this.isFilterFly + ", isSpeedMode=" + this.isSpeedMode + ", penWidth=" + this.penWidth + ", pointDelay=" + this.pointDelay + ", pointDamping=" + this.pointDamping + ", baseWidth=" + this.baseWidth + ", endWidth=" + this.endWidth + ", widthDecrease=" + this.widthDecrease + ", speedLimit=" + this.speedLimit + ", startGain=" + this.startGain + ", pointSpeedLow=" + this.pointSpeedLow + ", startExtend=" + this.startExtend + ", endExtend=" + this.endExtend + ", filterGap=" + this.filterGap + ", startBase=" + this.startBase + ", originPointFillGap=" + this.originPointFillGap + ", pointRate=" + this.pointRate + '}';
    }
}
