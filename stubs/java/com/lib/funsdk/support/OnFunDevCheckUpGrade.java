// Stand-in for the camera SDK's OnFunDevCheckUpGrade: result of a firmware upgrade check.
package com.lib.funsdk.support;

public interface OnFunDevCheckUpGrade {
    void onFunDevCheckUpGradeSuccess(int type, int state);

    void onFunDevCheckUpGradeFaile(int type);
}
