#!/bin/bash
# Builds both modules and runs all tests on a clean checkout: installs and starts MariaDB first.
set -e
cd "$(dirname "$0")/.."
bash scripts/mariadb.sh
mvn -B verify
