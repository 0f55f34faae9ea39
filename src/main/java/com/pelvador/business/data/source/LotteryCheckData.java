/*
 * Mutable holder for a lottery's check result, with public fields plus a getter and setter for
 * each field. Each accessor just reads or overwrites its field without checks, so callers may use
 * either form.
 */
package com.pelvador.business.data.source;

public class LotteryCheckData {
    public String id;
    public String title;
    /**
     * The int fields default to 0 and the String fields to null until something sets them, so an
     * unset status reads as 0.
     */
    public int lottery_status;
    public int lottery_type;
    public int publish_winner;
    public int submit_command;
    public String icon;
    public String remark;

    /**
     * The accessors for command, win and take_award sit above their field declarations; the fields
     * declared further down are the ones these methods read and write.
     */
    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String command ;
    /**
     * The permission setter stores any String, including null, with no validation.
     */
    public String permission;
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getLottery_status() {
        return lottery_status;
    }

    public void setLottery_status(int lottery_status) {
        this.lottery_status = lottery_status;
    }

    public int getWin() {
        return win;
    }

    public void setWin(int win) {
        this.win = win;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int win;

    public int getLottery_type() {
        return lottery_type;
    }

    public void setLottery_type(int lottery_type) {
        this.lottery_type = lottery_type;
    }

    public int getPublish_winner() {
        return publish_winner;
    }

    public void setPublish_winner(int publish_winner) {
        this.publish_winner = publish_winner;
    }

    public int getSubmit_command() {
        return submit_command;
    }

    public void setSubmit_command(int submit_command) {
        this.submit_command = submit_command;
    }

    public int getTake_award() {
        return take_award;
    }

    public void setTake_award(int take_award) {
        this.take_award = take_award;
    }

    public int take_award;

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }
}
