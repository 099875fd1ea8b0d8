/*
 * Callbacks a presenter uses to give the main screen its menu icons and two count strings.
 */
package presenter;

import Entity.IconInfo;

import java.util.List;

public interface IMainView {
    void showButtonByRight(List<IconInfo> rights);
    void setDingZhiNum(String defineNum,String traceNum);
}
