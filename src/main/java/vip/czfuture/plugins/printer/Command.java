/*
 * Maps each printer command name to a Chinese label and to one actuator instance, which is created
 * when the enum loads and reused for every call. Printer.command finds the constant with
 * Command.valueOf, so lookup uses the exact constant name, such as "Qr", and never the label.
 */
package vip.czfuture.plugins.printer;

import vip.czfuture.plugins.printer.impl.BoldCommandActuator;
import vip.czfuture.plugins.printer.impl.BoxCommandActuator;
import vip.czfuture.plugins.printer.impl.DataPackageCommandActuator;
import vip.czfuture.plugins.printer.impl.FormCommandActuator;
import vip.czfuture.plugins.printer.impl.InverseLineCommandActuator;
import vip.czfuture.plugins.printer.impl.LineCommandActuator;
import vip.czfuture.plugins.printer.impl.MagCommandActuator;
import vip.czfuture.plugins.printer.impl.NewPageCommandActuator;
import vip.czfuture.plugins.printer.impl.PageWidthCommandActuator;
import vip.czfuture.plugins.printer.impl.PrintCommandActuator;
import vip.czfuture.plugins.printer.impl.QrCommandActuator;
import vip.czfuture.plugins.printer.impl.TextCommandActuator;

public enum Command {
    Page("新一页",new NewPageCommandActuator()),
    Text("文本",new TextCommandActuator()),
    Bold("加粗",new BoldCommandActuator()),
    Mag("放大",new MagCommandActuator()),
    /**
     * Box draws a rectangle from the corners x0,y0 and x1,y1 with the given line width.
     */
    Box("矩形",new BoxCommandActuator()),
    Line("直线",new LineCommandActuator()),
    Form("定位",new FormCommandActuator()),
    Print("发送打印",new PrintCommandActuator()),
    PageWidth("设置页宽",new PageWidthCommandActuator()),
    InverseLine("反白框",new InverseLineCommandActuator()),
    Qr("二维码",new QrCommandActuator()),
    Data("数据包",new DataPackageCommandActuator());
    /**
     * The label is only stored and returned by getDesc; name lookup does not read it.
     */
    private String desc;
    /**
     * This is the shared handler for the command, so any state an actuator keeps carries over from
     * one call to the next.
     */
    private CommandActuator actuator;
    Command(String desc, CommandActuator actuator){
        this.desc=desc;
        this.actuator=actuator;
    }

    public String getDesc() {
        return desc;
    }

    public CommandActuator getActuator() {
        return actuator;
    }
}
