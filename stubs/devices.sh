#!/usr/bin/env bash
# Stand-ins for the desk's devices (named in the README), from Debian's packages, which .ci/run installs:
# - printers: CUPS with the cups-pdf queue PDF as the default printer; a printout lands as a PDF file in ~/PDF;
# - monitors: Xvfb on DISPLAY :99 with two screens joined by Xinerama.
# Starts what is not running yet; run it as root.
set -e
pgrep -x cupsd >/dev/null || cupsd
for i in $(seq 1 30); do lpstat -r >/dev/null 2>&1 && break; sleep 1; done
lpstat -p PDF >/dev/null 2>&1 || lpadmin -p PDF -v cups-pdf:/ -E -P /usr/share/ppd/cups-pdf/CUPS-PDF_opt.ppd
lpadmin -d PDF
if ! pgrep -x Xvfb >/dev/null; then
    Xvfb :99 -screen 0 1280x800x24 -screen 1 1024x768x24 +xinerama -nolisten tcp >/dev/null 2>&1 &
    for i in $(seq 1 30); do [ -e /tmp/.X11-unix/X99 ] && break; sleep 1; done
fi
