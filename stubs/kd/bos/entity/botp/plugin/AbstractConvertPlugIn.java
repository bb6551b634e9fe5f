// Stand-in for the Kingdee Cosmic platform: the base of convert plug-ins, called by its conversion engine.
package kd.bos.entity.botp.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.InitVariableEventArgs;

public abstract class AbstractConvertPlugIn {

    private final OperateOption option = new OperateOption();
    private MainEntityType tgtMainType;

    public void initVariable(InitVariableEventArgs e) {
    }

    public void afterConvert(AfterConvertEventArgs e) {
    }

    public MainEntityType getTgtMainType() {
        return tgtMainType;
    }

    public void setTgtMainType(MainEntityType tgtMainType) {
        this.tgtMainType = tgtMainType;
    }

    public OperateOption getOption() {
        return option;
    }
}
