/*
 * Holds one user-source configuration record as public fields. The nested Source enum lists the
 * named sources the code can refer to.
 */
package cn.xiaoneng.account;

public class Usersource {
    public int pk_config_source;
    public String cname;
    public String ename;
    public String sourceexplain;
    public String ecode;
    public int source_type_id;
    public int type;
    public String source_logo;
    public String wap_logo;
    public String domain;
    public String siteid;
    public String url_reg;
    public String ref_word_rex;
    public enum Source {sogouwap,weixin,baiduwap,yahoowap,inputwap,linkwap,n360wap,googlewap,bingwap,weibowap,youdaowap}
}
