package cn.syrotec.sjweb.entity;

/**
 * 安装统计的返回
 */
public class Entity {
}
