/*
 * Holds one member record: ids, platform and customer type, name and phone, a set of Integer
 * status flags, uploaded document image URLs, a deletion marker, timestamps, and three BigDecimal
 * fee amounts. The class has no logic of its own, and every field is a wrapper type, so each may
 * be null.
 */
package com.smart.community.net.res;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class AipMemberEntity implements Serializable {
    /**
     * A fixed serialVersionUID lets compatible field changes still deserialize older streams.
     * Changing this value makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 631503199880499308L;
    /**
     * 用户id
     */
    private String userId;
    /**
     * 所属平台
     */
    private Integer sysMemberType;
    /**
     * 平台源id
     */
    private Long sysOriginId;
    /**
     * bizUserId
     */
    private String bizUserId;
    /**
     * 客户类型
     */
    private Integer memberType;
    /**
     * 客户姓名
     */
    private String name;
    /**
     * 手机
     */
    private String phone;
    /**
     * 签署合同标志
     */
    private Integer signContractFlag;
    /**
     * 是否验证手机标志
     */
    private Integer phoneCheckedFlag;
    /**
     * 绑定实名标志
     */
    private Integer realNameFlag;
    /**
     * 完善信息标志
     */
    private Integer companyInfoFlag;
    /**
     * 绑定卡标志
     */
    private Integer bindBankCardFlag;
    /**
     * 创建收款专账标志
     */
    private Integer collectFlag;
    /**
     * 企业营业执照地址
     */
    private String businessLicenseUrl;
    /**
     * 个人身份证正面图片
     */
    private String idcardFrontUrl;
    /**
     * 个人身份证背面图片
     */
    private String idcardBackUrl;
    /**
     * 营业执照标志
     */
    private Integer businessLicenseFlag;
    /**
     * 身份证正面标志
     */
    private Integer idcardFrontFlag;
    /**
     * 身份证背面标志
     */
    private Integer idcardBackFlag;
    /**
     * 删除标识
     */
    private Integer delFlag;
    /**
     * 创建时间
     */
    private Date createTime;
    /**
     * 修改时间
     */
    private Date updateTime;
    /**
     * 商城分润
     */
    private BigDecimal mallFee;
    /**
     * 物业分润
     */
    private BigDecimal propertyFee;
    /**
     * 车位卡分润
     */
    private BigDecimal parkCardFee;
}
