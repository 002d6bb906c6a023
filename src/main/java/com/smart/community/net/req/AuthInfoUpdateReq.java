package com.smart.community.net.req;

public class AuthInfoUpdateReq {
    /** 姓名 */
    public String name;
    /** 电话 */
    public String mobile;
    /** 证件号 */
    public String identityCode;
    /** 到期日期 */
    public String expireDate;
    /** 房屋ID */
    public Integer roomId;
    /** 授权id */
    public Integer sourceHouseHoldId;
    /** 头像 */
    public String headerPic;
    /** 备注 */
    public String remark;
    /** 客户类型 */
    public Integer customerType;
}
