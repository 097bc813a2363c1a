/*
 * Builds the WHERE-clause text that the persistence classes pass to query and delete. Each
 * comparison method appends a Constraint holding a column name, a value and an operator code.
 * toSql renders these in insertion order, joined by " and ". sql() instead switches the object to
 * a raw mode in which its string is returned as is. Values are written straight into the text,
 * quoted and escaped by toSql, not bound as parameters.
 */
package com.obvirio.epaper.magazine.db;

import java.util.ArrayList;

public class Expression {
	private ArrayList expressions = null;
	
	/**
	 * Once sql() sets this flag it stays true, so constraints added before or after it are not
	 * rendered.
	 */
	private boolean isSqlMode = false;
	private String sql = null;
	
	public Expression() {
		expressions = new ArrayList();
	}
	
	public void eq(String key, Object value) {
		Constraint c = new Constraint(this);
		c.setProperty(key);
		c.setValue(value);
		c.setOp(Constraint.OP_EQ);
		expressions.add(c);
	}
	
	public void ge(String key, Object value) {
		Constraint c = new Constraint(this);
		c.setProperty(key);
		c.setValue(value);
		c.setOp(Constraint.OP_GE);
		expressions.add(c);
	}
	
	public void gt(String key, Object value) {
		Constraint c = new Constraint(this);
		c.setProperty(key);
		c.setValue(value);
		c.setOp(Constraint.OP_GT);
		expressions.add(c);
	}
	
	public void le(String key, Object value) {
		Constraint c = new Constraint(this);
		c.setProperty(key);
		c.setValue(value);
		c.setOp(Constraint.OP_LE);
		expressions.add(c);
	}
	
	public void lt(String key, Object value) {
		Constraint c = new Constraint(this);
		c.setProperty(key);
		c.setValue(value);
		c.setOp(Constraint.OP_LT);
		expressions.add(c);
	}
	
	public void sql(String expression) {
		this.isSqlMode = true;
		this.sql = expression;
	}
	
	@SuppressWarnings("unguarded")
	public String toSql() {
		// Raw mode takes precedence over any collected constraints.
		if (isSqlMode) {
			return sql;
		}
		
		StringBuffer buffer = new StringBuffer();
		// Example: eq("uid", "a'b") then ge("size", 3) renders uid = 'a''b' and size >= 3.
		for (int i=0; i<expressions.size(); i++) {
			Constraint c = (Constraint)expressions.get(i);
			String key = c.getProperty();
			Object value = c.getValue();
			
			if (i > 0) {
				buffer.append(" and ");
			}
			buffer.append(key);
			buffer.append(" ");
			
			switch(c.getOp()) {
			case Constraint.OP_EQ:
				buffer.append("=");
				break;
			case Constraint.OP_GE:
				buffer.append(">=");
				break;
			case Constraint.OP_GT:
				buffer.append(">");
				break;
			case Constraint.OP_LE:
				buffer.append("<=");
				break;
			case Constraint.OP_LT:
				buffer.append("<");
				break;
			// An op still at its initial 0 renders as "=".
			default:
				buffer.append("=");
				break;
			}
			buffer.append(" ");
			
			// Only an Integer is written bare. A Long such as 5L, or any other non-String object,
			// goes through String.valueOf and is quoted as '5', and a null value becomes 'null'.
			if (value instanceof Integer) {
				buffer.append(((Integer)value).intValue());
			} else if (value instanceof String) {
				buffer.append("'");
				buffer.append(((String)value).replace("'", "''"));
				buffer.append("'");
			}else {
				buffer.append("'");
				buffer.append(String.valueOf(value).replace("'", "''"));
				buffer.append("'");
			}
		}
		
		return buffer.toString();
	}

	/**
	 * Holds one comparison: a column name, a value and an operator code, which Expression's
	 * builder methods fill through the setters.
	 */
	static class Constraint {
		static final int OP_EQ = 1;
		static final int OP_GE = 2;
		static final int OP_GT = 3;
		static final int OP_LE = 4;
		static final int OP_LT = 5;	
		
		final Expression expression;
		
		private String property 	= null;
		private Object value 		= null;
		private int op 				= 0;
		
		public Constraint(Expression expression) {
			this.expression = expression;
		}
		
		public Constraint(Expression expression, String property, Object value) {
			this.expression = expression;
			this.property 	= property;
			this.value 		= value;
		}
		
		public int getOp() {
			return op;
		}
		
		public String getProperty() {
			return property;
		}
		
		public Object getValue() {
			return value;
		}
		
		public void setOp(int op) {
			this.op = op;
		}
		
		public void setProperty(String property) {
			this.property = property;
		}
		
		public void setValue(Object value) {
			this.value = value;
		}
	}
}
