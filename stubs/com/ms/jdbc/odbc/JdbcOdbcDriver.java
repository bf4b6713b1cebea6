/*
 * Stand-in for Microsoft's JDBC-ODBC bridge (com.ms.jdbc.odbc.JdbcOdbcDriver): the same
 * "jdbc:odbc:<dsn>" URLs, handed on as sun.jdbc.odbc.JdbcOdbcDriver (the stand-in beside it)
 * describes.
 */
package com.ms.jdbc.odbc;

public class JdbcOdbcDriver extends sun.jdbc.odbc.JdbcOdbcDriver {
}
