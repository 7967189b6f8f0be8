// Stand-in for the maker's unified-login SDK: what the steps of one login flow hand each other: the phone the code was sent to, the
// code type (0 SMS, 1 voice) and the flow's scene.
package com.didi.unifylogin.base.model;

public class FragmentMessenger {
    private String cell;
    private int codeType;
    private int sceneNum;

    public String getCell() {
        return cell;
    }

    public FragmentMessenger setCell(String cell) {
        this.cell = cell;
        return this;
    }

    public int getCodeType() {
        return codeType;
    }

    public FragmentMessenger setCodeType(int codeType) {
        this.codeType = codeType;
        return this;
    }

    public int getSceneNum() {
        return sceneNum;
    }

    public FragmentMessenger setSceneNum(int sceneNum) {
        this.sceneNum = sceneNum;
        return this;
    }
}
