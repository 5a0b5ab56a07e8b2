/*
 * Plain holder for the logged-in user's profile, with one string field per value, matching getters
 * and setters, and no logic. Every value, type codes included, is a string, so checks must compare
 * strings such as "1" with equals. Student, parent and teacher fields share this one class; which
 * ones are filled depends on the data the bean was built from, and unset fields stay null.
 */
package com.zenvivik.xmschool.bean;

/**
 * 登录用户的资料，由 SharedPreferencesHelper 保存和读取
 */
public class UserBean {

	// 用户ID
	private String id;
	// 用户类型：1 学生，2 老师，3 家长
	private String type;
	// 姓名
	private String name;
	// 性别
	private String xb;
	// 身份证号
	private String sfzh;
	// 手机号码
	private String sjhm;
	// 邮箱
	private String email;
	// 电话
	private String dh;
	// 地址
	private String dz;
	// 头像路径
	private String facepath;
	// 学籍号
	private String s_xjh;
	// 学号
	private String s_no;
	// 班级名称
	private String s_bjmc;
	// 班级ID
	private String s_bjid;
	// 出生日期
	private String s_csrq;
	private String s_gj;
	private String s_zxzt;
	private String s_qrcode;
	private String s_card;
	private String s_sid;
	// 家长关系
	private String p_relation;
	private String t_type;
	// 录入时间
	private String lrsj;
	private String parent_sjhm;
	private String parent_name;
	private String parent_relation;
	private String parent_facepath;
	private String student_no;
	private String student_name;
	private String student_facepath;
	// 老师所带班级ID，逗号分隔
	private String teacher_bjid;
	// 老师所带班级名称，逗号分隔
	private String teacher_bjmc;
	// 老师所教科目，逗号分隔
	private String teacher_subjec;
	// 科目ID，逗号分隔
	private String teacher_subject_id;
	private String teacher_type;
	// 登录密码
	private String password;

	/**
	 * InquiryActivity sends this id as "yhid" when it submits a questionnaire.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getXb() {
		return xb;
	}

	public void setXb(String xb) {
		this.xb = xb;
	}

	public String getSfzh() {
		return sfzh;
	}

	public void setSfzh(String sfzh) {
		this.sfzh = sfzh;
	}

	public String getSjhm() {
		return sjhm;
	}

	public void setSjhm(String sjhm) {
		this.sjhm = sjhm;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDh() {
		return dh;
	}

	public void setDh(String dh) {
		this.dh = dh;
	}

	public String getDz() {
		return dz;
	}

	public void setDz(String dz) {
		this.dz = dz;
	}

	public String getFacepath() {
		return facepath;
	}

	public void setFacepath(String facepath) {
		this.facepath = facepath;
	}

	public String getS_xjh() {
		return s_xjh;
	}

	public void setS_xjh(String s_xjh) {
		this.s_xjh = s_xjh;
	}

	public String getS_no() {
		return s_no;
	}

	public void setS_no(String s_no) {
		this.s_no = s_no;
	}

	public String getS_bjmc() {
		return s_bjmc;
	}

	public void setS_bjmc(String s_bjmc) {
		this.s_bjmc = s_bjmc;
	}

	public String getS_bjid() {
		return s_bjid;
	}

	public void setS_bjid(String s_bjid) {
		this.s_bjid = s_bjid;
	}

	public String getS_csrq() {
		return s_csrq;
	}

	public void setS_csrq(String s_csrq) {
		this.s_csrq = s_csrq;
	}

	public String getS_gj() {
		return s_gj;
	}

	public void setS_gj(String s_gj) {
		this.s_gj = s_gj;
	}

	public String getS_zxzt() {
		return s_zxzt;
	}

	public void setS_zxzt(String s_zxzt) {
		this.s_zxzt = s_zxzt;
	}

	public String getS_qrcode() {
		return s_qrcode;
	}

	public void setS_qrcode(String s_qrcode) {
		this.s_qrcode = s_qrcode;
	}

	public String getS_card() {
		return s_card;
	}

	public void setS_card(String s_card) {
		this.s_card = s_card;
	}

	public String getS_sid() {
		return s_sid;
	}

	public void setS_sid(String s_sid) {
		this.s_sid = s_sid;
	}

	public String getP_relation() {
		return p_relation;
	}

	public void setP_relation(String p_relation) {
		this.p_relation = p_relation;
	}

	public String getT_type() {
		return t_type;
	}

	public void setT_type(String t_type) {
		this.t_type = t_type;
	}

	public String getLrsj() {
		return lrsj;
	}

	public void setLrsj(String lrsj) {
		this.lrsj = lrsj;
	}

	public String getParent_sjhm() {
		return parent_sjhm;
	}

	public void setParent_sjhm(String parent_sjhm) {
		this.parent_sjhm = parent_sjhm;
	}

	public String getParent_name() {
		return parent_name;
	}

	public void setParent_name(String parent_name) {
		this.parent_name = parent_name;
	}

	public String getParent_relation() {
		return parent_relation;
	}

	public void setParent_relation(String parent_relation) {
		this.parent_relation = parent_relation;
	}

	public String getParent_facepath() {
		return parent_facepath;
	}

	public void setParent_facepath(String parent_facepath) {
		this.parent_facepath = parent_facepath;
	}

	public String getStudent_no() {
		return student_no;
	}

	public void setStudent_no(String student_no) {
		this.student_no = student_no;
	}

	public String getStudent_name() {
		return student_name;
	}

	public void setStudent_name(String student_name) {
		this.student_name = student_name;
	}

	public String getStudent_facepath() {
		return student_facepath;
	}

	public void setStudent_facepath(String student_facepath) {
		this.student_facepath = student_facepath;
	}

	public String getTeacher_bjid() {
		return teacher_bjid;
	}

	public void setTeacher_bjid(String teacher_bjid) {
		this.teacher_bjid = teacher_bjid;
	}

	public String getTeacher_bjmc() {
		return teacher_bjmc;
	}

	public void setTeacher_bjmc(String teacher_bjmc) {
		this.teacher_bjmc = teacher_bjmc;
	}

	public String getTeacher_subjec() {
		return teacher_subjec;
	}

	public void setTeacher_subjec(String teacher_subjec) {
		this.teacher_subjec = teacher_subjec;
	}

	public String getTeacher_subject_id() {
		return teacher_subject_id;
	}

	public void setTeacher_subject_id(String teacher_subject_id) {
		this.teacher_subject_id = teacher_subject_id;
	}

	public String getTeacher_type() {
		return teacher_type;
	}

	public void setTeacher_type(String teacher_type) {
		this.teacher_type = teacher_type;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
