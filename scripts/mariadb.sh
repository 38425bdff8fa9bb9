#!/bin/bash
# Installs MariaDB from Debian's packages when it is missing, starts it, and creates the account
# that the runs and tests use (user pots, password pots, all rights on localhost).
set -e
if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
	export DEBIAN_FRONTEND=noninteractive
	apt-get update -q
	apt-get install -y -q mariadb-server
fi
if ! mysqladmin ping >/dev/null 2>&1; then
	service mariadb start
fi
for i in $(seq 1 30); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
mysql -e "CREATE USER IF NOT EXISTS 'pots'@'localhost' IDENTIFIED BY 'pots'; GRANT ALL PRIVILEGES ON *.* TO 'pots'@'localhost'; FLUSH PRIVILEGES;"
