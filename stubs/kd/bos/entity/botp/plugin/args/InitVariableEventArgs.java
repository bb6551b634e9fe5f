// Stand-in for the Kingdee Cosmic platform: the event that starts a conversion.
package kd.bos.entity.botp.plugin.args;

public class InitVariableEventArgs {
}
