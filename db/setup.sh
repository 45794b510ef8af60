#!/bin/bash
# Starts MariaDB on this machine and creates the database, the user and the tables that
# DatabaseHelper uses. Safe to run twice. The JVM reaches it as db.example through db/hosts.
set -euo pipefail
cd "$(dirname "$0")"
service mariadb start > /dev/null
mariadb <<SQL
CREATE DATABASE IF NOT EXISTS safeworker;
CREATE USER IF NOT EXISTS 'DB_USER_PLACEHOLDER'@'127.0.0.1' IDENTIFIED BY 'DB_PASSWORD_PLACEHOLDER';
GRANT ALL PRIVILEGES ON safeworker.* TO 'DB_USER_PLACEHOLDER'@'127.0.0.1';
SQL
mariadb safeworker < schema.sql
